/*
 * Posts the current text and emoji as a help request, reporting the outcome by toast.
 */
package zone

import android.content.Context
import androidx.compose.runtime.MutableState

suspend fun postHelpRequest(
    ctx: Context,
    text: MutableState<String>,
    emoji: MutableState<String>,
    adding: MutableState<Boolean>
) {
    runCatching {
        Repo.addHelpRequest(text.value, emoji.value)
    }.onSuccess {
        adding.value = false
        // Only the text is cleared; the emoji stays for the next post.
        text.value = ""
        toast(ctx, tr("posted"))
    }.onFailure { e ->
        toast(ctx, if (e is Repo.LimitReached) tr("req_limit") else errMsg(e))
    }
}
