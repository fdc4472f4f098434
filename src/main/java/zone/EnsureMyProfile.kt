/*
 * Makes sure the user's profile exists, toasts any failure, then clears busy either way.
 */
package zone

import android.content.Context
import androidx.compose.runtime.MutableState

suspend fun ensureMyProfile(ctx: Context, busy: MutableState<Boolean>) {
                runCatching { Repo.ensureProfile() }.onFailure { toast(ctx, errMsg(it)) }
                busy.value = false
}
