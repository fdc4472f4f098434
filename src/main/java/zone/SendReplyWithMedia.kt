/*
 * Uploads picked media and posts it as an empty-text reply; only on success is the reply selection
 * cleared and a sound played.
 */
package zone

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

internal suspend fun sendReplyWithMedia(
    replyTo: MutableState<Comment?>,
    ctx: Context,
    uri: Uri,
    mime: String,
    post: Post?,
    postId: String,
    replyTarget: MutableState<Comment?>,
){
    // Read before the upload suspends, so the reply keeps the comment chosen at send time even if
    // the selection changes.
    val reply = replyTo.value
    runCatching{
        val cImg = uploadKeyboardMedia(ctx,uri,mime)
        Repo.addComment(postId,"",post?.uid.orEmpty(),reply?.id.orEmpty(),(replyTarget.value?:reply)?.uid.orEmpty(),cImg,replyToName=(replyTarget.value?:reply)?.authorName.orEmpty())
    }.onSuccess{
        replyTo.value=null
        replyTarget.value=null
        Sfx.play("comment")
    }.onFailure{toast(ctx,it.errMsg())}
}
