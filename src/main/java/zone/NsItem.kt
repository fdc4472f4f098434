package zone

import androidx.compose.ui.graphics.Color

/**
 * Private, so only this file can construct or use it.
 */
private data class NsItem(
    val key: String, val emoji: String, val color: Color,
    val title: String, val sub: String
)
