/*
 * Immutable value for one item: text, emoji flag, color, a position pair, size and rotation.
 */
package zone

internal data class EdItem(val id: Long, val text: String, val emoji: Boolean, val color: Int, val cx: Float, val cy: Float, val size: Float, val rot: Float)
