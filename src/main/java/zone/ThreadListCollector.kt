/*
 * Feeds every emitted Thread list from a flow into a Compose produceState scope.
 */
package zone

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

class ThreadListCollector(
    private val scope: ProduceStateScope<List<Thread>>
) : FlowCollector<List<Thread>> {
    /**
     * Each emission overwrites the state, so only the latest list is kept.
     */
    override suspend fun emit(value: List<Thread>) { scope.value = value }
}
