/*
 * Watches the index of the last visible list item and passes each changed value to
 * FeedLimitCollector, which may raise limit.
 */
package zone

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.snapshotFlow

suspend fun feedLimitEffect(
    listState: LazyListState,
    list: List<Post>,
    limit: MutableLongState
) {
    snapshotFlow { listState.lastVisibleItemIndex() }
        .collect(FeedLimitCollector(list, listState, limit))
}

/**
 * Gives 0 when no item is visible.
 */
private fun LazyListState.lastVisibleItemIndex(): Int =
    layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
