/*
 * Holds one story's author, image or text, creation and expiry times, and audience.
 */
package zone

data class Story(
    val id: String = "",
    val uid: String = "",
    val authorName: String = "",
    val authorAvatar: String = "",
    val image: String = "", val text: String = "",
    val createdAt: Long = 0L, val expiresAt: Long = 0L,
    val aud: String = "public"
)
