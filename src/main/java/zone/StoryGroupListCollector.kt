/*
 * Collects emitted story group lists into a produce-state scope, so each emission replaces the
 * state's current value wholesale.
 */
package zone

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

internal class StoryGroupListCollector(private val scope: ProduceStateScope<List<StoryGroup>>) : FlowCollector<List<StoryGroup>> {
    override suspend fun emit(list: List<StoryGroup>) { scope.value = list }
}
