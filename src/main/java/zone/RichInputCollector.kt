/*
 * Passes each emitted string to whatever callback cbState holds at that moment, so the latest
 * callback is used.
 */
package zone

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

class RichInputCollector(
    private val cbState: State<(String) -> Unit>,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        cbState.value(value)
    }
}
