/*
 * Posts the typed comment, optionally as a reply, then clears the composer state and plays a
 * sound; errors go to toast, and sending is reset either way.
 */
package zone

import android.content.Context

import androidx.compose.runtime.MutableState

internal suspend fun sendComment(
    post: Post?,
    postId: String,
    ctx: Context,
    replyTo: MutableState<Comment?>,
    text: MutableState<String>,
    replyTarget: MutableState<Comment?>,
    cImage: MutableState<String>,
    sending: MutableState<Boolean>
){
    try{
        val reply = replyTo.value
        // The notified uid and shown name come from replyTarget when set, else from the replied
        // comment; absent values become empty strings.
        Repo.addComment(postId,text.value,post?.uid.orEmpty(),reply?.id.orEmpty(),(replyTarget.value?:reply)?.uid.orEmpty(),imageUrl=cImage.value,replyToName=(replyTarget.value?:reply)?.authorName.orEmpty())
        text.value=""
        replyTo.value=null
        replyTarget.value=null
        cImage.value=""
        Sfx.play("comment")
    }catch(it:Exception){toast(ctx,it.errMsg())}
    finally{sending.value=false}
}
