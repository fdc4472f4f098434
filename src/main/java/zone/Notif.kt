/*
 * One notification record; every field has a default, so it can be built with no arguments.
 */
package zone

data class Notif(
    val id: String = "",
    val type: String = "like",
    val fromUid: String = "",
    val fromName: String = "",
    val fromAvatar: String = "",
    val postId: String = "",
    val text: String = "",
    val createdAt: Long = 0L,
    val read: Boolean = false,
)
