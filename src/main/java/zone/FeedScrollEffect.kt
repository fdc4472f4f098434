package zone

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState

suspend fun feedScrollEffect(
    sig: Int,
    seenSig: IntArray,
    listState: LazyListState,
    limit: MutableLongState,
    refreshKey: MutableIntState
) {
    // Each signal value is handled only once
    if (sig == seenSig[0]) return
    seenSig[0] = sig
    // At the very top nothing is scrolled, so reset the limit to 40 and bump refreshKey.
    if (listState.firstVisibleItemIndex <= 0 && listState.firstVisibleItemScrollOffset <= 0) {
        limit.longValue = 40L
        refreshKey.intValue = refreshKey.intValue + 1
        return
    }
    // Jump to item 8 first, so the animation crosses at most 8 items.
    if (listState.firstVisibleItemIndex > 15) {
        listState.scrollToItem(8, 0)
    }
    listState.animateScrollToItem(0, 0)
}
