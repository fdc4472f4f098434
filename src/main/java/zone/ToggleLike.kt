/*
 * Toggles a like on the post, toasting the error if it fails.
 */
package zone

import android.content.Context

suspend fun toggleLike(post: Post, ctx: Context) {
    runCatching {
        Repo.toggleLike(post.id, post.uid)
    }.onFailure { toast(ctx, it.errMsg()) }
}
