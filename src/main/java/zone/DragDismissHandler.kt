/*
 * Turns vertical drags into a swipe-down dismiss. A drag pauses playback and adds to the shared
 * dragY offset, which cannot go below zero. On release it calls onDismiss once the offset passes
 * 220 pixels; otherwise it snaps back and resumes.
 */
package zone

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

class DragDismissHandler(private val paused: MutableState<Boolean>, private val onDismiss: () -> Unit, private val dragY: MutableFloatState) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Consuming each change keeps other handlers from acting on it. With the clamp, a drag of
        // +300 then -400 ends at 0, not -100.
        detectVerticalDragGestures(
            onDragStart = { paused.value = true },
            onVerticalDrag = { change, delta -> change.consume(); dragY.floatValue = (dragY.floatValue + delta).coerceAtLeast(0f) },
            onDragEnd = { if (dragY.floatValue > 220f) onDismiss() else { dragY.floatValue = 0f; paused.value = false } },
            onDragCancel = { dragY.floatValue = 0f; paused.value = false }
        )
    }
}
