/*
 * Collects a flow of profile lists into a produceState scope, replacing the state value with each
 * emitted list.
 */
package zone

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

internal class PeopleFlowCollector(private val scope: ProduceStateScope<List<Profile>>) : FlowCollector<List<Profile>> { override suspend fun emit(value: List<Profile>) { scope.value = value } }
