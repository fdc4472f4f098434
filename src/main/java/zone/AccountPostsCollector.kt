/*
 * Forwards each post list a flow emits into the produceState value, replacing the previous list.
 */
package zone

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

internal class AccountPostsCollector<T>(private val scope: ProduceStateScope<List<Post>>) : FlowCollector<List<Post>> {
    override suspend fun emit(value: List<Post>) {
        scope.value = value
    }
}
