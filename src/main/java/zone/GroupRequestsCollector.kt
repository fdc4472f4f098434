/*
 * Writes each emitted member list into a ProduceStateScope, and every emission replaces the
 * previous list in Compose state.
 */
package zone

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

// a csoport csatlakozási kérelmei
internal class GroupRequestsCollector(private val scope: ProduceStateScope<List<GroupMember>>) :
    FlowCollector<List<GroupMember>> {
    override suspend fun emit(value: List<GroupMember>) {
        scope.value = value
    }
}
