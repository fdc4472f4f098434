/*
 * Writes each emitted nullable Group into a ProduceStateScope, so collecting a flow drives that
 * Compose state.
 */
package zone

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

internal class CreateGroupScreenExistingCollector(private val scope: ProduceStateScope<Group?>) :
    FlowCollector<Group?> {
    suspend override fun emit(value: Group?) {
        scope.value = value
    }
}
