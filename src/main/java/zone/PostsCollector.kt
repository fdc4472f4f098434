/*
 * Each emitted post list becomes the value of the ProduceStateScope given to the constructor.
 */
package zone

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

internal class PostsCollector(private val scope: ProduceStateScope<List<Post>>) : FlowCollector<List<Post>> {
    override suspend fun emit(value: List<Post>) { scope.value = value }
}
