/*
 * Flips the post's pinned flag through Repo, then sends the action, author uid and a text excerpt
 * to Repo.modLog.
 */
package zone

import android.content.Context

internal suspend fun togglePinFromCard(post: Post, ctx: Context) {
    runCatching {
        Repo.setPinned(post.id, !post.pinned)
    }.onSuccess {
        // post.pinned still holds the pre-toggle value, so a pinned post logs unpin_post.
        Repo.modLog(if (post.pinned) "unpin_post" else "pin_post", post.uid, post.text.take(80))
    }.onFailure { toast(ctx, errMsg(it)) }
}
