/*
 * Pushes each profile list the flow emits into the produce-state value, so Compose recomposes with
 * the latest list.
 */
package zone

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

internal class AdminMembersCollector<T>(
    private val scope: ProduceStateScope<List<Profile>>,
) : FlowCollector<List<Profile>> {
    override suspend fun emit(value: List<Profile>) {
        scope.value = value
    }
}
