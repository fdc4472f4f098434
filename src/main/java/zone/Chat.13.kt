/*
 * Chat message rows are built from these Compose pieces. Small helpers turn an Animatable's
 * current value into layer alpha, translation, scale and a horizontal pixel offset, and others
 * pass message fields or list items to a callback. A typing indicator draws three bouncing dots
 * from one shared infinite transition, and a centred card shows a rate request.
 */
package zone

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlin.math.roundToInt

private fun noopMessageRowAction() = Unit

/**
 * Passes only the list's first element to the callback, so an empty list throws
 * NoSuchElementException.
 */
private fun firstItemOf(function: (Any?) -> Unit, l: List<Any?>, i: Int) = function(l.first())

/**
 * Maps an enter progress of 0 to 1 onto the layer; at 0.5 the row is half transparent, 12px below
 * its place and scaled to 0.96, and at 1 it sits fully in place.
 */
private fun messageRowEnterLayer(animatable: Animatable<Float, AnimationVector1D>, graphicsLayer: GraphicsLayerScope) {
    graphicsLayer.alpha = animatable.value
    graphicsLayer.translationY = (1f - animatable.value) * 24f
    graphicsLayer.scaleX = 0.92f + animatable.value * 0.08f
    // Copying scaleX keeps the scaling uniform.
    graphicsLayer.scaleY = graphicsLayer.scaleX
}

// Fades in as the swipe distance approaches the threshold.
private fun messageRowSwipeLayer(animatable: Animatable<Float, AnimationVector1D>, swipeThresholdPx: Float, graphicsLayer: GraphicsLayerScope) {
    // Taking abs covers swipes in either direction; with a 100px threshold, -50 gives alpha 0.5
    // and -150 is clamped to 1.
    graphicsLayer.alpha = abs(animatable.value).div(swipeThresholdPx).coerceIn(0f, 1f)
}

/**
 * Only the x axis moves, and the value is rounded to whole pixels, so 12.6 becomes 13.
 */
private fun messageRowOffset(animatable: Animatable<Float, AnimationVector1D>, density: Density): IntOffset =
    IntOffset(animatable.value.roundToInt(), 0)

private fun noopSwipeAction() = Unit

private fun noopSwipeSettle() = Unit

private fun imagesAt(function: (List<Any?>, Int) -> Unit, message: Message, i: Int) = function(message.images, i)

private fun imageAt(function: (Any?) -> Unit, message: Message) = function(message.image)

private fun textAt(function: (String) -> Unit, s: String) = function(s)

@Composable
internal fun TypingBubble(theme: ChatTheme) {
    // All three dots read from this one transition, so their cycles stay in step.
    val infinite = rememberInfiniteTransition(label = "dots")
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Row(
            Modifier
                .clip(RoundedCornerShape(20.dp))
                .background(theme.other)
                .padding(horizontal = 16.dp, vertical = 13.dp),
            horizontalArrangement = Arrangement.spacedBy(5.dp)
        ) {
            // For dot 2 (i = 2), the rise starts at 300ms, peaks at 500ms and lands at 700ms, then
            // the dot rests until the 1000ms cycle repeats.
            repeat(3) { i ->
                val offset by infinite.animateFloat(
                    initialValue = 0f, targetValue = 1f,
                    animationSpec = infiniteRepeatable(
                        // Each dot bounces with a staggered start.
                        animation = keyframes {
                            durationMillis = 1000
                            0f at i * 150
                            1f at i * 150 + 200
                            0f at i * 150 + 400
                        }
                    ),
                    label = "d$i"
                )
                Box(
                    Modifier
                        .offset(y = (-5f * offset).dp)
                        .size(8.dp).clip(CircleShape)
                        .background(theme.otherText.copy(alpha = 0.55f))
                )
            }
        }
    }
}

@Composable
internal fun RateRequestCard(message: Message, profile: Profile?, theme: ChatTheme, onRate: () -> Unit) {
    // The card treats the request as the current user's own when the message uid equals Repo.uid.
    val mine = message.uid == Repo.uid
    Box(Modifier.fillMaxWidth().padding(vertical = 8.dp), contentAlignment = Alignment.Center) {
        // The card is capped at 300dp wide and centred by the full-width Box around it.
        Surface(Modifier.widthIn(max = 300.dp), shape = RoundedCornerShape(20.dp), color = MaterialTheme.colorScheme.surface, shadowElevation = 2.dp) {
            rateRequestCardContent(mine, profile, onRate, theme)
        }
    }
}
