/*
 * Draws the group at the given index through GroupRow; an out-of-range index throws.
 */
package zone

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class GroupsScreenGroupItem2(
    private val items: List<Group>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        GroupRow(items[index])
    }
}
