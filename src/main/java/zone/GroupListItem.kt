/*
 * Composes a GroupRow for items[index]; an index outside the list throws.
 */
package zone

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class GroupListItem(private val items: List<Group>) { @Composable fun invoke(scope: LazyItemScope, index: Int) { GroupRow(items[index]) } }
