/*
 * In sticker or text mode, each touch-down sets selectedState to the id of the item that hit
 * returns for that point, or to null when it returns null. In any other mode invoke returns at
 * once and handles no input.
 */
package zone

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * In sticker or text mode, each touch-down selects the item under the finger,
 * or clears the selection when nothing is hit.
 */
internal class StickerTextTapHandler(
    private val modeState: MutableState<String>,
    private val items: SnapshotStateList<EdItem>,
    private val imageLeft: Float,
    private val scale: Float,
    private val imageTop: Float,
    private val selectedState: MutableState<Long?>,
) : PointerInputEventHandler {

    public override suspend fun PointerInputScope.invoke() {
        if (modeState.value != "sticker" && modeState.value != "text") return
        awaitEachGesture {
            // With requireUnconsumed false, a down that another handler has already consumed still
            // changes the selection.
            val down = awaitFirstDown(requireUnconsumed = false)
            val hit = hit(items, imageLeft, scale, imageTop, down.position)
            selectedState.value = hit?.id
        }
    }
}
