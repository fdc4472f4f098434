/*
 * Runs the save callback and shows a success or error toast, and the finally block clears the
 * saving flag either way.
 */
package zone

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

internal class SaveActionSave(
    private val onSave: suspend () -> Unit,
    private val ctx: Context,
    private val saving: MutableState<Boolean>,
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            onSave()
            toast(ctx, tr("saved"))
        } catch (e: Exception) {
            // A null exception message leaves only the error label followed by a colon and space.
            toast(ctx, tr("error") + ": " + (e.message ?: ""))
        } finally {
            saving.value = false
        }
    }
}
