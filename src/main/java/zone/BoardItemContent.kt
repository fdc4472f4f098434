/*
 * Renders the board entry at the given index as a request card.
 */
package zone

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
fun LazyItemScope.BoardItemContent(items: List<Repo.HelpReq>, index: Int) {
    val req = items[index]
    RequestCard(req)
}
