/*
 * Saves the DM privacy value and toasts on success; on failure it restores dm to old and toasts
 * the error.
 */
package zone

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun savePrivacyDm(v: String, ctx: Context, old: String, dm: MutableState<String>) {
    runCatching { Repo.setDmPrivacy(v) }.onSuccess { toast(ctx, tr("saved")) }.onFailure { e -> dm.value = old; toast(ctx, errMsg(e)) }
}
