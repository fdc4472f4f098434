/*
 * Toggles mute for the post author's uid, and only success shows a toast.
 */
package zone

import android.content.Context

internal suspend fun toggleMuteFromCard(post: Post, ctx: Context) {
    runCatching { Repo.toggleMute(post.uid) }.onSuccess { toast(ctx, tr("muted_done")) }
}
