/*
 * Offers help on a request, then opens a chat with its uid or toasts the error.
 */
package zone

import android.content.Context
import androidx.compose.runtime.MutableState

suspend fun offerHelpAndOpenChat(
    req: Repo.HelpReq,
    ctx: Context,
    busy: MutableState<Boolean>
) {
    runCatching { Repo.offerHelp(req) }.onSuccess {
        Nav.go(Route.Chat(req.uid))
    }.onFailure { toast(ctx, errMsg(it)) }
    // Runs after success or failure alike.
    busy.value = false
}
