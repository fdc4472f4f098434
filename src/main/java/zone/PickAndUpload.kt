/*
 * Processes picked images one at a time: decode, optional background removal, PNG encoding,
 * upload, then appends the returned id to the stickers. A failing image shows a toast and the loop
 * continues.
 */
package zone

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun pickAndUpload(
    uris: List<Uri>,
    stickers: MutableState<List<String>>,
    progress: MutableState<String>,
    ctx: Context,
    removeBg: MutableState<Boolean>,
    busy: MutableState<Boolean>,
) {
    // Only take as many images as still fit into the 30 sticker slots.
    val picked = uris.take(30 - stickers.value.size)
    picked.forEachIndexed { i, uri ->
        progress.value = "${i + 1} / ${picked.size}"
        runCatching {
            val src = withContext(Dispatchers.Default) { decodeScaled(ctx, uri) } ?: error("decode")
            // If background removal returns null, the uncut image is used.
            val cut = if (removeBg.value) removeBackground(src) ?: src else src
            val png = withContext(Dispatchers.Default) { toStickerPng(cut) }
            Repo.uploadMedia(png, "image/png")
        }.onSuccess { id -> stickers.value = stickers.value + id }
          .onFailure { toast(ctx, errMsg(it)) }
    }
    // Reset after every image is tried, whether uploads succeeded or not.
    busy.value = false
    progress.value = ""
}
