/*
 * Writes each emitted thread list into a produceState scope, so the most recent emission becomes
 * that state's current value.
 */
package zone

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

private class ThreadsFlowCollector(
    private val scope: ProduceStateScope<List<Thread>>,
) : FlowCollector<List<Thread>> {
    override suspend fun emit(threads: List<Thread>) {
        scope.value = threads
    }
}
