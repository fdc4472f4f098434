/*
 * Copies each list the flow emits into the produceState value, so the state always holds the
 * latest list.
 */
package zone

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

internal class ModLogItemsCollector<T>(
    private val scope: ProduceStateScope<List<ModLogItem>>,
) : FlowCollector<List<ModLogItem>> {
    override suspend fun emit(value: List<ModLogItem>) {
        scope.value = value
    }
}
