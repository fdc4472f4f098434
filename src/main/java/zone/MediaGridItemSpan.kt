/*
 * Adapts a span function taking index and file into one taking the span scope and index, looking
 * the file up in items.
 */
package zone

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class MediaGridItemSpan(
    private val span: LazyGridItemSpanScope.(Int, FbFile) -> GridItemSpan,
    private val items: List<FbFile>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(self: LazyGridItemSpanScope, index: Int) = self.span(index, items[index])
}
