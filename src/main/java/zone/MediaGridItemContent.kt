/*
 * Draws one square, center-cropped image tile for the message at a grid index. A tap stores that
 * index in viewAt, which is shared with whoever created this object.
 */
package zone

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale

class MediaGridItemContent(val items: List<Message>, val viewAt: MutableState<Int?>) {
    /**
     * The click lambda is remembered per index and is rebuilt only when i changes.
     */
    @Composable
    operator fun invoke(gridItemScope: LazyGridItemScope, i: Int) {
        // Throws if i is outside items, so the grid's item count must equal items.size.
        val item = items[i]
        // Tapping a tile opens the viewer at that position.
        NetImage(item.image, Modifier.aspectRatio(1f).clickable(onClick = remember(i) {
            { viewAt.value = i }
        }), ContentScale.Crop, true)
    }
}
