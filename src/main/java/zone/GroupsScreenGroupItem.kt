/*
 * Renders a lazy-list row by passing items[index] to GroupRow; an index outside items throws.
 */
package zone

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class GroupsScreenGroupItem(
    private val items: List<Group>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        GroupRow(items[index])
    }
}
