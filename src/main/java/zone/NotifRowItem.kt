/*
 * Draws the notification at a list index as a row that is never flagged fresh.
 */
package zone

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class NotifRowItem(
  private val items: List<Notif>,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    with(scope) { NotifRow(items[index], false) }
  }
}
