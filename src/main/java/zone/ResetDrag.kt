package zone

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/** Animates the drag offset back to 0 with the default spec. */
suspend fun resetDrag(drag: Animatable<Float, AnimationVector1D>) {
    // Uses the default spec and suspends until at rest or cancelled.
    drag.animateTo(0f)
}
