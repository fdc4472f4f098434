package zone

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableLongState

import kotlinx.coroutines.flow.FlowCollector

// Raises the limit when the list is full and the last visible item is near the end
internal class FeedLimitCollector(
    private val list: List<Post>,
    private val listState: LazyListState,
    private val limit: MutableLongState
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // A list shorter than the limit means everything is loaded; don't grow.
        if (list.size < limit.longValue) return
        // Within 4 of the end; e.g. 40 items total, index 36 raises limit to 80.
        if (value >= listState.layoutInfo.totalItemsCount - 4) limit.longValue = limit.longValue + 40L
    }
}
