/*
 * Saves the entered nickname for a thread; onDone runs only on success, and failures show a toast.
 */
package zone

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun saveNick(thread: Thread, state: MutableState<String>, onDone: () -> Unit, context: Context) {
  runCatching { Repo.setNick(thread.id, state.value) }
    .onSuccess { onDone() }
    .onFailure { toast(context, errMsg(it)) }
}
