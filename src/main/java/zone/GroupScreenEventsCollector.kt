/*
 * Forwards each event list the flow emits into a produceState scope, replacing the value on
 * screen.
 */
package zone

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

internal class GroupScreenEventsCollector(private val scope: ProduceStateScope<List<GroupEvent>>) : FlowCollector<List<GroupEvent>> {
    override suspend fun emit(value: List<GroupEvent>) { scope.value = value }
}
