package zone

/**
 * A user report (reports collection). kind is "post", "comment", "user", "thread", "scam" or
 * "sticker_pack"; postId is blank unless a post is concerned. Every field has a default, so the
 * class can be created with no arguments.
 */
data class Report(
    val id: String = "",
    val kind: String = "",
    val targetId: String = "",
    val postId: String = "",
    val preview: String = "",
    val reason: String = "",
    val createdAt: Long = 0L
)
