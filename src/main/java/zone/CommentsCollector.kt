/*
 * Pushes each comment list a flow emits into the produced state, replacing the previous list
 * whole.
 */
package zone

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

internal class CommentsCollector(
    private val scope: ProduceStateScope<List<Comment>>
) : FlowCollector<List<Comment>> {
    override suspend fun emit(value: List<Comment>) { scope.value = value }
}
