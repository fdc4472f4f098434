package zone

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.positionChanged
import androidx.compose.ui.unit.IntSize

/**
 * Runs pinch-zoom and pan for one gesture. After the first down, an event counts as zoom when two
 * or more pointers are pressed or the content is already zoomed. The new scale and offset go to
 * applyZoom, and the function returns once every pointer has lifted.
 */
suspend fun AwaitPointerEventScope.zoomOnGestures(scale: MutableFloatState, offset: MutableState<Offset>, onZoomChanged: (Boolean) -> Unit, size: MutableState<IntSize>) {
    awaitFirstDown(requireUnconsumed = false)
    while (true) {
        val event = awaitPointerEvent()
        val isPinch = event.changes.count { it.pressed } > 1
        // Past 1.01, a single finger pans the zoomed content. At scale 1, changes are not
        // consumed, so one-finger moves reach other handlers.
        if (isPinch || scale.floatValue > 1.01f) {
            // At scale 4, a zoom of 1.5 gives 6, which is clamped to 5.
            val newScale = (scale.floatValue * event.calculateZoom()).coerceIn(1f, 5f)
            val newOffset = offset.value + event.calculatePan()
            applyZoom(onZoomChanged, scale, size, offset, newScale, newOffset)
            event.changes.forEach { if (it.positionChanged()) it.consume() }
        }
        // The gesture ends once no pointer is pressed anymore
        if (event.changes.none { it.pressed }) return
    }
}
