/*
 * Names a color list and paints it as a linear gradient.
 */
package zone

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

data class Swatch(
    val id: String, val colors: List<Color>,
    val animated: Boolean = false
) {
    /**
     * A single color is repeated, giving two equal stops and a solid fill.
     */
    val brush: Brush
        get() = if (colors.size == 1) Brush.linearGradient(listOf(colors[0], colors[0])) else Brush.linearGradient(colors)
    /**
     * Throws if colors is empty.
     */
    val main: Color
        get() = colors.first()

}
