/*
 * Sends a broadcast with the trimmed title and text; on success it logs the send, shows a toast
 * and clears both fields, and on failure it toasts the error.
 */
package zone

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

internal class BroadcastCardSend(
    private val title: MutableState<String>,
    private val text: MutableState<String>,
    private val ctx: Context,
    private val busy: MutableState<Boolean>,
) {

    suspend fun invoke(scope: CoroutineScope) {
        runCatching {
            val t = title.value.trim()
            val b = text.value.trim()
            Repo.sendBroadcast(t, b)
        }.onSuccess {
            // The log entry keeps at most the first 80 characters of the untrimmed text.
            Repo.modLog("broadcast", "", text.value.take(80))
            toast(ctx, tr("bc_sent"))
            title.value = ""
            text.value = ""
        }.onFailure {
            toast(ctx, errMsg(it))
        }
        // Cleared after the send outcome has been handled, whether it succeeded or failed.
        busy.value = false
    }
}
