/*
 * Writes each post a flow emits, null included, into the produced state as its current value.
 */
package zone

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

internal class PostCollector(
    private val scope: ProduceStateScope<Post?>
) : FlowCollector<Post?> {
    override suspend fun emit(value: Post?) { scope.value = value }
}
