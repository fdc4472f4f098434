/*
 * Copies each map the flow emits into the produceState scope, so the latest map replaces the state
 * value.
 */
package zone

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

internal class PollVotesCollector(
    private val scope: ProduceStateScope<Map<String, Int>>,
) : FlowCollector<Map<String, Int>> {
    override suspend fun emit(value: Map<String, Int>) {
        scope.value = value
    }
}
