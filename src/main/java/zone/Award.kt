/*
 * Describes one award; every field has a default, so no-argument construction works.
 */
package zone

data class Award(
    val id: String = "",
    val emoji: String = "🏆",
    val title: String = "",
    val color: String = "gold",
)
