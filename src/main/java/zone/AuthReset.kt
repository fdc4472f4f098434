/*
 * Asks for a password reset for the entered email, then shows a confirmation or error toast.
 */
package zone

import android.content.Context
import androidx.compose.runtime.MutableState

suspend fun authReset(email: MutableState<String>, ctx: Context) {
    runCatching { Repo.resetPassword(email.value) }
        .onSuccess { toast(ctx, tr("reset_sent")) }
        .onFailure { toast(ctx, errMsg(it)) }
}
