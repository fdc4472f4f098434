/*
 * Maps a lazy-list index to its profile and draws that profile's row, with friend-request actions
 * that share one coroutine scope.
 */
package zone

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope

internal class FriendRequestItemContent(
    private val items: List<Profile>,
    private val scope: CoroutineScope,
) {
    @Composable
    fun LazyItemScope.bind(index: Int) {
        // The index must lie within items.
        val p = items[index]
        PersonRow(p) { FriendRequestActions(scope, p) }
    }
}
