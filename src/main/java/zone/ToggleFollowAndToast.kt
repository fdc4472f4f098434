/*
 * Toggles following the profile's user, and on failure shows errMsg's text as a toast.
 */
package zone

import android.content.Context

suspend fun toggleFollowAndToast(profile: Profile, context: Context) {
    val result = runCatching { Repo.toggleFollow(profile.uid) }
    result.exceptionOrNull()?.let { toast(context, errMsg(it)) }
}
