/*
 * Writes each emitted post, null included, straight into the produceState value as the current
 * state.
 */
package zone

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

internal class PinnedPostCollector<T>(
    private val scope: ProduceStateScope<Post?>,
) : FlowCollector<Post?> {
    override suspend fun emit(value: Post?) {
        scope.value = value
    }
}
