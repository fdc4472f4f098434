/*
 * Copies each Boolean a flow emits into the produceState value, keeping only the last emission.
 */
package zone

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

internal class GroupScreenRequestedCollector(
    private val scope: ProduceStateScope<Boolean>
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        scope.value = value
    }
}
