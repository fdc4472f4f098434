/*
 * Collects emitted profile lists into a produce-state scope, so each emission overwrites the
 * previous value and is not merged with it.
 */
package zone

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

internal class ProfileListCollector(private val scope: ProduceStateScope<List<Profile>>) :
    FlowCollector<List<Profile>> {
        override suspend fun emit(list: List<Profile>) { scope.value = list }
    }
