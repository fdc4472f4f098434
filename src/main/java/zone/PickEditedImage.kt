/*
 * Loads a bitmap from a Uri on the IO dispatcher into Compose state, showing any failure as a
 * toast.
 */
package zone

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun pickEditedImage(
    ctx: Context,
    busy: MutableState<Boolean>,
    editing: MutableState<Bitmap?>,
    uri: Uri,
) {
    try {
        val bmp = withContext(Dispatchers.IO) { loadEditableBitmap(ctx, uri) }
        editing.value = bmp
    } catch (e: Exception) {
        toast(ctx, errMsg(e))
    } finally {
        // Cleared on both success and failure paths.
        busy.value = false
    }
}
