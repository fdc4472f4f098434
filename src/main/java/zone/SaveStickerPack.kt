/*
 * Creates the pack when editId is null, else updates that pack with the current name and sticker
 * ids, then toasts and navigates back on success.
 */
package zone

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun saveStickerPack(
    editId: String?,
    name: MutableState<String>,
    stickers: MutableState<List<String>>,
    ctx: Context,
    busy: MutableState<Boolean>,
) {
    runCatching {
        val n = name.value; val ids = stickers.value
        if (editId == null) Repo.createStickerPack(n, ids)
        else Repo.updateStickerPack(editId, n, ids)
    }.onSuccess {
        toast(ctx, tr("saved"))
        Nav.back()
    }.onFailure { toast(ctx, errMsg(it)) }
    // Cleared after either outcome, including failure.
    busy.value = false
}
