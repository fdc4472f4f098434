/*
 * Encodes the edited bitmap off the main thread, uploads it, and hands the returned URL to
 * onUploaded; failures become a toast.
 */
package zone

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun uploadEditedImage(
    ctx: Context,
    busy: MutableState<Boolean>,
    out: Bitmap,
    onUploaded: (String) -> Unit,
) {
    try {
        // A null profile counts as unverified.
        val verified = Repo.myProfile.value.let {
            it != null && (it.verifiedNow() || it.isOwnerRole())
        }
        val bytes = withContext(Dispatchers.Default) { editedBytes(out, verified) }
        val url = Repo.uploadImage(bytes)
        onUploaded(url)
    } catch (e: Exception) {
        toast(ctx, errMsg(e))
    } finally {
        // Cleared whether the upload succeeded or failed.
        busy.value = false
    }
}
