/*
 * Writes every post list a flow emits into the produceState value, so the latest list wins.
 */
package zone

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

internal class GroupScreenPostsCollector(
    private val scope: ProduceStateScope<List<Post>>
) : FlowCollector<List<Post>> {
    override suspend fun emit(value: List<Post>) {
        scope.value = value
    }
}
