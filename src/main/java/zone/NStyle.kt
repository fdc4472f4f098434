package zone

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Private to this file, so only code in NStyle.kt can build one.
 */
private data class NStyle(
    val icon: ImageVector,
    val color: Color, val verb: String)
