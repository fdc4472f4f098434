/*
 * Feeds emitted Profile values into Compose state, with each emission replacing the wrapped
 * produceState scope's current value.
 */
package zone

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

internal class RatingProfileCollector<T>(
    private val produceStateScope: ProduceStateScope<Profile>,
) : FlowCollector<Profile> {
    override suspend fun emit(value: Profile) {
        produceStateScope.value = value
    }
}
