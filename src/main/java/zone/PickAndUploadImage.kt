package zone

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Compresses a picked image, uploads it and hands back the id.
 * Errors are shown as a toast; [busy] is cleared when done.
 */
suspend fun pickAndUploadImage(
    ctx: Context,
    uri: Uri,
    onUploaded: (String) -> Unit,
    busy: MutableState<Boolean>,
) {
    try {
        val me = Repo.myProfile.value
        // A null profile gets standard size; only verified or owner profiles compress in hd.
        val hd = me?.verifiedNow() == true || me?.isOwnerRole() == true
        val bytes = withContext(Dispatchers.IO) { compressPickedImage(ctx, uri, hd) }
        onUploaded(Repo.uploadImage(bytes))
    } catch (e: Exception) {
        ctx.toast(e.errMsg())
    } finally {
        // Runs on every exit, including cancellation, so busy is always reset.
        busy.value = false
    }
}
