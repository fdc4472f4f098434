/*
 * Edits a comment's text through Repo, passing any failure to toast.
 */
package zone

import android.content.Context

internal suspend fun editCommentAndToast(postId:String,comment:Comment,text:String,ctx:Context){
    runCatching{Repo.editComment(postId,comment.id,text)}.onFailure{toast(ctx,it.errMsg())}
}
