/*
 * Pushes each member list a flow emits into the produceState value, replacing the previous list.
 */
package zone

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

internal class GroupScreenMembersCollector(
    private val scope: ProduceStateScope<List<GroupMember>>
) : FlowCollector<List<GroupMember>> {
    override suspend fun emit(value: List<GroupMember>) {
        scope.value = value
    }
}
