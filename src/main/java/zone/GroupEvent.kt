/*
 * Holds one group event as an immutable value; each property defaults to empty or zero.
 */
package zone

data class GroupEvent(
    val id: String = "",
    val title: String = "",
    val at: Long = 0,
    val createdBy: String = "",
)
