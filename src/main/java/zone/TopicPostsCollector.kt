/*
 * Stores each post list a flow emits into a state whose type also allows null.
 */
package zone

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

internal class TopicPostsCollector(
    private val scope: ProduceStateScope<List<Post>?>
) : FlowCollector<List<Post>> {
    override suspend fun emit(value: List<Post>) { scope.value = value }
}
