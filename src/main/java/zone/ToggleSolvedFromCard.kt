/*
 * Sets solved to the opposite of the post's current flag and toasts any error.
 */
package zone

import android.content.Context

internal suspend fun toggleSolvedFromCard(post: Post, ctx: Context) {
    runCatching { Repo.setSolved(post.id, !post.solved) }.onFailure { toast(ctx, errMsg(it)) }
}
