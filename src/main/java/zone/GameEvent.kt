/*
 * Event data whose end is recomputed on each read, so it stays out of copy and equality.
 */
package zone

data class GameEvent(
    val id: String = "",
    val title: String = "",
    val desc: String = "",
    val emoji: String = "📅",
    val start: Long = 0,
    val days: Int = 1,
) {
    val end: Long get() = start + days * DAY
}
