/*
 * Sends the five privacy settings to Repo. On success it toasts and navigates back, and on failure
 * it toasts the error.
 */
package zone

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun savePrivacy(friendsVis: MutableState<String>, followersVis: MutableState<String>, followingVis: MutableState<String>, hideSearch: MutableState<Boolean>, isPrivate: MutableState<Boolean>, ctx: Context, busy: MutableState<Boolean>) {
    runCatching { Repo.savePrivacy(friendsVis.value, followersVis.value, followingVis.value, hideSearch.value, isPrivate.value) }
        .onSuccess { toast(ctx, tr("saved")); Nav.back() }
        .onFailure { toast(ctx, it.errMsg()) }
    // This line runs after either outcome, because runCatching keeps an error from Repo from
    // escaping.
    busy.value = false
}
