/*
 * Feeds each collected thread, possibly null, into produceState.
 */
package zone

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

/** One `threadFlow` emission → the produceState value. */
class ThreadCollector(private val scope: ProduceStateScope<Thread?>) : FlowCollector<Thread?> {
    /**
     * Latest emission overwrites the state, null included.
     */
    override suspend fun emit(value: Thread?) { scope.value = value }
}
