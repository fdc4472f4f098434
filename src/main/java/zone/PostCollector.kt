package zone

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

/** One `postFlow` emission → the produceState value. */
class PostCollector(private val scope: ProduceStateScope<Post?>) : FlowCollector<Post?> {
    /**
     * A null emission clears the state. No earlier post is kept.
     */
    override suspend fun emit(value: Post?) { scope.value = value }
}
