/*
 * Draws one row of the group's event list by looking up the event at the given index and giving
 * the row a remove action built for that event.
 */
package zone

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope

internal class GroupScreenItemContent(private val items: List<GroupEvent>, private val canManage: Boolean, private val coroutineScope: CoroutineScope, private val ctx: Context, private val gid: String, private val busy: MutableState<Boolean>) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        // An index outside items throws.
        val ev = items[index]
        // The remember keys include ev, so a new remove action is built only when the event, group
        // id, scope or context changes.
        GroupEventRow(ev, canManage, remember(coroutineScope, ctx, gid, ev) { GroupScreenEventRemoveAction(gid, ev, coroutineScope, busy, ctx) })
    }
}
