/*
 * Feeds each collected profile, possibly null, into produceState.
 */
package zone

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

/** One `profileFlow` emission → the produceState value. */
class ProfileCollector(private val scope: ProduceStateScope<Profile?>) : FlowCollector<Profile?> {
    /**
     * Null emissions are assigned too, clearing the state.
     */
    override suspend fun emit(value: Profile?) { scope.value = value }
}
