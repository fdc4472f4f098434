/*
 * Copies each string a flow emits into the produce-state scope, replacing the previous value.
 */
package zone

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

internal class BestIdCollector(
    private val scope: ProduceStateScope<String>
) : FlowCollector<String> {
    override suspend fun emit(value: String) { scope.value = value }
}
