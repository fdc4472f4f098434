package zone

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

/** The "whip back" spring to 0 on release. */
suspend fun springBack(drag: Animatable<Float, AnimationVector1D>) {
    // Suspends until settled. A later animateTo or snapTo on drag cancels it.
    drag.animateTo(0f, spring())
}
