/*
 * Writes each emitted post list into a produceState scope's value, so the state holds the latest
 * emission.
 */
package zone

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

private class PostsCollector (private val produceStateScope: ProduceStateScope<List<Post>?>) : FlowCollector<List<Post>> {
    override suspend fun emit(value: List<Post>) {
        produceStateScope.value = value
    }
}
