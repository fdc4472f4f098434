/*
 * Pushes every list that a flow emits into a produceState scope.
 */
package zone

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

/** تحديث حالة produceState بأحدث قائمة محادثات */
internal class TradeDoneThreadsCollector<T>(
    private val scope: ProduceStateScope<List<Thread>>,
) : FlowCollector<List<Thread>> {
    override suspend fun emit(value: List<Thread>) {
        // Each emission replaces the previous list entirely.
        scope.value = value
    }
}
