/*
 * Feeds emitted rating lists into Compose state by assigning each one to the wrapped produceState
 * scope's value.
 */
package zone

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

internal class RatingListCollector<T>(
    private val produceStateScope: ProduceStateScope<List<Rating>>,
) : FlowCollector<List<Rating>> {
    override suspend fun emit(value: List<Rating>) {
        produceStateScope.value = value
    }
}
