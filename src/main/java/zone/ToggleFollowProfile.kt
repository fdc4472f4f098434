/*
 * Toggles following the profile's uid and toasts any failure.
 */
package zone

import android.content.Context

suspend fun toggleFollowProfile(p: Profile, ctx: Context) {
                runCatching { Repo.toggleFollow(p.uid) }.onFailure { toast(ctx, errMsg(it)) }
}
