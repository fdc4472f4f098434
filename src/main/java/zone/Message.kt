/*
 * A chat message record whose fields all have defaults, so an instance can be built with no
 * arguments; getAllImages reconciles the multi-image list with the single image field.
 */
package zone

data class Message(
    val id: String = "",
    val uid: String = "",
    val text: String = "",
    val image: String = "",                 // لجعل التوافق مع القديم
    val audio: String = "",
    val audioMs: Long = 0,
    val createdAt: Long = 0,
    val kind: String = "",
    val sticker: String = "",
    val replyTo: String = "",
    val replyText: String = "",
    val replyUid: String = "",
    val reactions: Map<String, String> = emptyMap(),
    val deleted: Boolean = false,
    val edited: Boolean = false,
    val once: Boolean = false,
    val post: String = "",
    val opened: Boolean = false,
    val images: List<String> = emptyList()   // 👈 دعم صور متعددة
) {
    /**
     * Prefers images whenever it is non-empty, ignoring image; otherwise wraps image in a one-item
     * list only if it has non-whitespace text, else returns empty. Example: images empty, image
     * "a.jpg" gives ["a.jpg"].
     */
    fun getAllImages(): List<String> {
        return if (images.isNotEmpty()) {
            images
        } else if (image.isNotBlank()) {
            listOf(image)
        } else {
            emptyList()
        }
    }
}
