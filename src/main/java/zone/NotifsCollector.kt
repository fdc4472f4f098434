/*
 * Copies each emitted notification list into a produce-state scope, replacing its current value.
 */
package zone

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

internal class NotifsCollector(
  private val scope: ProduceStateScope<List<Notif>>,
) : FlowCollector<List<Notif>> {
  override suspend fun emit(value: List<Notif>) {
    scope.value = value
  }
}
