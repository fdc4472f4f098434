/*
 * Sends a reply to a post through Repo. On success it clears both reply selections and plays a
 * sound. On failure it shows the error in a toast.
 */
package zone

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class PostDetailReplyAction(
    private val replyTo: MutableState<Comment?>,
    private val post: Post?,
    private val postId: String,
    private val text: String,
    private val replyTarget: MutableState<Comment?>,
    private val ctx: Context,
) {

    suspend fun invoke(scope: CoroutineScope) {
        val parent = replyTo.value
        runCatching {
            // When a reply target is set, it supplies the author uid and name instead of the
            // parent. A missing post or parent becomes an empty string.
            Repo.addComment(
                postId = postId, postUid = post?.uid ?: "",
                parentId = parent?.id ?: "",
                parentAuthor = (replyTarget.value ?: parent)?.uid ?: "",
                text = text, replyToName = (replyTarget.value ?: parent)?.authorName ?: ""
            )
        }.onSuccess {
            replyTo.value = null; replyTarget.value = null; Sfx.play("comment")
        }.onFailure { toast(ctx, it.errMsg()) }
    }
}
