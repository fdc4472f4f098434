/*
 * Collects emitted post lists into a produce-state scope, so each new list replaces the state's
 * current value.
 */
package zone

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

internal class PostListCollector(private val scope: ProduceStateScope<List<Post>>) : FlowCollector<List<Post>> {
    override suspend fun emit(list: List<Post>) { scope.value = list }
}
