/*
 * Handles taps in the story viewer. Any press pauses playback until it is released. A tap in the
 * leading third (the left, or the right when rtl) goes back through prevStory; any other tap moves
 * on through nextStory, which gets onDismiss and the shared si and gi indices.
 */
package zone

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

class StoryTapHandler(private val paused: MutableState<Boolean>, private val rtl: Boolean, private val groups: List<StoryGroup>, private val si: MutableIntState, private val gi: MutableIntState, private val group: StoryGroup, private val onDismiss: () -> Unit) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onLongPress = { },
            onPress = { paused.value = true; tryAwaitRelease(); paused.value = false },
            onTap = { tapPos -> val third = size.width / 3f; if (if (rtl) tapPos.x > size.width - third else tapPos.x < third) prevStory(groups, si, gi) else nextStory(group, groups, onDismiss, si, gi) }
        )
    }
}
