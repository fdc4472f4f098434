/*
 * Holds one comment as an immutable value, including its reactions map and reply target; every
 * field has a default, so no-argument construction works.
 */
package zone

data class Comment(
    val id: String = "",
    val uid: String = "",
    val authorName: String = "",
    val authorAvatar: String = "",
    val text: String = "",
    val createdAt: Long = 0L,
    val parentId: String = "",
    val sticker: String = "",
    val edited: Boolean = false,
    val reactions: Map<String, String> = emptyMap(),
    val image: String = "",
    val replyToUid: String = "",
    val replyToName: String = ""
)
