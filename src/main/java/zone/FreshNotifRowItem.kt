/*
 * Draws one notification row from a list index, flagging it fresh when its id is in the shared
 * snapshot list.
 */
package zone

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class FreshNotifRowItem(
  private val items: List<Notif>,
  private val freshIds: SnapshotStateList<String>,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    with(scope) {
      val n = items[index]
      // Reading freshIds here means later changes recompose this row.
      NotifRow(n, n.id in freshIds)
    }
  }
}
