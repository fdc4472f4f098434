package zone

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/** "Apply a horizontal drag delta, clamped to ±[limit] px". */
suspend fun dragStep(drag: Animatable<Float, AnimationVector1D>, dx: Float, limit: Float) {
    // limit must be ≥ 0 or coerceIn throws. For example, 90 + 20 with limit 100 gives 100.
    drag.snapTo((drag.value + dx).coerceIn(-limit, limit))
}
