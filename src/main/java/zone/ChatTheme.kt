package zone

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

data class ChatTheme(
    val id: String,
    val nameAr: String,
    val nameEn: String,
    val emoji: String,
    val mine: List<Color>,        // gradient colors
    val mineText: Color,
    val other: Color,
    val otherText: Color,
    val accent: Color,
    val dark: Boolean = false
) {
    /**
     * Uses the Arabic name when isAr() holds, otherwise the English one.
     */
    fun name() = if (isAr()) nameAr else nameEn
    /**
     * Recomputed on every read, so each access builds a new Brush.
     */
    val mineBrush: Brush
        // a single color is repeated so the gradient has two stops
        get() = if (mine.size == 1) Brush.linearGradient(listOf(mine[0], mine[0]))
                else Brush.linearGradient(mine)
}
