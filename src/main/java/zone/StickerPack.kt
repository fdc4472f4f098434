/*
 * Holds a sticker pack record; every field defaults to empty or zero, so it can be built with no
 * arguments.
 */
package zone

data class StickerPack(
    val id: String         = "",
    val uid: String        = "",
    val authorName: String = "",
    val name: String       = "",
    val stickers: List<String> = emptyList(),
    val adds: Int          = 0,
    val createdAt: Long    = 0L
)
