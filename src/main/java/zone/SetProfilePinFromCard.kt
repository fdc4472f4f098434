/*
 * Sets the profile pin through Repo and toasts both success and failure.
 */
package zone

import android.content.Context

internal suspend fun setProfilePinFromCard(post: Post, pinnedHere: Boolean, ctx: Context) {
    // When pinnedHere is true, an empty string is sent in place of the post id.
    runCatching { Repo.setProfilePin(if (pinnedHere) "" else post.id) }
        .onSuccess { toast(ctx, tr("done")) }
        .onFailure { toast(ctx, errMsg(it)) }
}
