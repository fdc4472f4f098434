/*
 * Writes each emitted profile, null included, into a produceState scope's value, so the state
 * holds the latest emission.
 */
package zone

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

private class ProfileCollector (private val produceStateScope: ProduceStateScope<Profile?>) : FlowCollector<Profile?> {
    override suspend fun emit(value: Profile?) {
        produceStateScope.value = value
    }
}
