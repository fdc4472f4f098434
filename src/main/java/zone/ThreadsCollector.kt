package zone

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

// Publishes each emitted thread list as the produced state value
private class ThreadsCollector(private val s: ProduceStateScope<List<Thread>>)
    : FlowCollector<List<Thread>> {
    /**
     * Each emission replaces the state, so the latest list wins.
     */
    override suspend fun emit(value: List<Thread>) { s.value = value }
}
