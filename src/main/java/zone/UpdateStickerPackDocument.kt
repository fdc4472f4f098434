/*
 * Updates a sticker pack's name, trimmed and cut to 40 characters, along with its first 30
 * stickers.
 */
package zone

import kotlinx.coroutines.tasks.await

suspend fun updateStickerPackDocument(id: String, name: String, stickers: List<String>): Void? {
    return Repo.db.collection("stickerPacks").document(id).update(
        mapOf(
            "name" to name.trim().take(40),
            "stickers" to stickers.take(30)
        )
    ).await()
}
