package zone

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import kotlin.math.abs

/**
 * Horizontal swipe between the main tabs.
 * Direction follows the layout (in RTL a rightward drag moves "forward").
 * A tab switch needs the full distance, or a third of it with a fast fling.
 */
fun Modifier.tabSwipe(current: Route, signedIn: Boolean): Modifier = composed {
    val rtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val density = LocalDensity.current
    // At density 2 this is 140px, so a fling needs more than about 46.7px of drag plus 900px/s.
    val triggerPx = with(density) { 70.dp.toPx() }
    val total = remember { mutableFloatStateOf(0f) }

    // Read live values inside the stable callback (no stale capture).
    val currentRef = rememberUpdatedState(current)
    val signedRef = rememberUpdatedState(signedIn)

    // The running total is reset in onDragStarted, so each gesture is measured on its own.
    val dragState = rememberDraggableState { delta -> total.floatValue += delta }

    draggable(
        state = dragState,
        orientation = Orientation.Horizontal,
        onDragStarted = { total.floatValue = 0f },
        onDragStopped = { velocity ->
            val drag = total.floatValue
            val farEnough = abs(drag) >= triggerPx ||
                (abs(drag) > triggerPx / 3f && abs(velocity) > 900f)
            if (farEnough) {
                // In LTR, a leftward drag goes "forward"; in RTL it's reversed.
                val forward = (drag < 0) != rtl
                // When signed out, Notifications is dropped, so a swipe steps straight over it.
                val tabs = MAIN_TABS
                    .filter { signedRef.value || it != Route.Notifications }
                val i = tabs.indexOf(currentRef.value)
                // At either end getOrNull returns null, so there is no wraparound. If the current
                // route is not in the list (i is -1), nothing switches.
                if (i >= 0) tabs.getOrNull(i + if (forward) 1 else -1)?.let(Nav::tab)
            }
        },
    )
}
