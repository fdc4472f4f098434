/*
 * Deletes the account by password or Google ID token, then toasts, dismisses and opens the feed;
 * any exception is toasted instead.
 */
package zone

import android.content.Context
import androidx.compose.runtime.MutableState

suspend fun deleteAccountAction(viaGoogle: Boolean, ctx: Context, onDismiss: () -> Unit, pass: MutableState<String>, busy: MutableState<Boolean>) {
    try {
        if (!viaGoogle) Repo.deleteMyAccount(pass.value)
        else {
            // No token means the Google sign-in was cancelled: stop quietly.
            val t = GoogleSignIn.idToken(ctx) ?: return
            // An empty password goes with the token; finally still clears busy after a cancelled
            // sign-in returns early.
            Repo.deleteMyAccount("", t)
        }
        toast(ctx, tr("account_deleted")); onDismiss(); Nav.tab(Route.Feed)
    } catch (e: Exception) { toast(ctx, errMsg(e)) } finally { busy.value = false }
}
