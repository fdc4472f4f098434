/*
 * Immutable value for one stroke: a color, a width and an ordered list of Compose Offset points.
 */
package zone

import androidx.compose.ui.geometry.Offset

internal data class EdStroke(val color: Int, val width: Float, val pts: List<Offset>)
