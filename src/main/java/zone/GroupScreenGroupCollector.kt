/*
 * Forwards each group the flow emits, including null, into a produceState scope's value.
 */
package zone

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

internal class GroupScreenGroupCollector(private val scope: ProduceStateScope<Group?>) : FlowCollector<Group?> {
    override suspend fun emit(value: Group?) { scope.value = value }
}
