/*
 * Draws one profile row per list index, without the action content the friend-request variant
 * passes.
 */
package zone

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class PeopleItemContent(
    private val items: List<Profile>,
) {
    @Composable
    fun LazyItemScope.bind(index: Int) {
        val p = items[index]
        PersonRow(p)
    }
}
