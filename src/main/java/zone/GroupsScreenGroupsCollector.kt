/*
 * Stores each group list a flow emits into the produceState value, overwriting the earlier one.
 */
package zone

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

internal class GroupsScreenGroupsCollector(
    private val scope: ProduceStateScope<List<Group>>
) : FlowCollector<List<Group>> {
    override suspend fun emit(value: List<Group>) {
        scope.value = value
    }
}
