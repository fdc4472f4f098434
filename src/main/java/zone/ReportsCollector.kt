/*
 * Forwards each emitted report list into the produced Compose state.
 */
package zone

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

internal class ReportsCollector<T>(
    private val produceStateScope: ProduceStateScope<List<Report>>,
) : FlowCollector<List<Report>> {
    override suspend fun emit(value: List<Report>) {
        // Each emission replaces the previous list; nothing is merged.
        produceStateScope.value = value
    }
}
