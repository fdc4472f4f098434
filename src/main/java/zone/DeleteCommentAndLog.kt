/*
 * Deletes a comment, then logs a moderation entry with its first 80 characters when another user
 * wrote it.
 */
package zone

import android.content.Context

internal suspend fun deleteCommentAndLog(postId:String,comment:Comment,ctx:Context){
    runCatching{Repo.deleteComment(postId,comment.id)}
        .onSuccess{if(comment.uid!=Repo.uid)Repo.modLog("delete_comment",comment.uid,comment.text.take(80))}
        .onFailure{toast(ctx,it.errMsg())}
}
