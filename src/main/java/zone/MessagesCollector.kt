/*
 * Feeds each collected message list into produceState.
 */
package zone

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

/** One `messagesFlow` emission → the produceState value. */
class MessagesCollector(private val scope: ProduceStateScope<List<Message>>) : FlowCollector<List<Message>> {
    /**
     * Assigns, not merges: the latest emission replaces the state.
     */
    override suspend fun emit(value: List<Message>) { scope.value = value }
}
