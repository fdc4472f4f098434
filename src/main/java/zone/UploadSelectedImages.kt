package zone

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Uploads a batch of picked images in order (capped at 10), one at a time, and
 *  hands back the uploaded ids. */
suspend fun uploadSelectedImages(
    uris: List<Uri>,
    onUploaded: (List<String>) -> Unit,
    ctx: Context,
    busy: MutableState<Boolean>,
) {
    try {
        val me = Repo.myProfile.value
        val hd = me?.verifiedNow() == true || me?.isOwnerRole() == true
        // Uris past the first 10 are dropped; uploads run one at a time, so ids keep the uri
        // order.
        val ids: List<String> = uris.take(10).map { uri ->
            val bytes = withContext(Dispatchers.IO) { compressSelectedImage(ctx, uri, hd) }
            Repo.uploadImage(bytes)
        }
        // One failure means no ids are handed back, even for images already uploaded.
        onUploaded(ids)
    } catch (e: Exception) {
        ctx.toast(e.errMsg())
    } finally {
        busy.value = false
    }
}
