package zone

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.launch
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

/** A photo picker whose pick is compressed, uploaded and handed on as an image id: (busy, open). */
@Composable
fun rememberImagePicker(onUploaded: (String) -> Unit): Pair<Boolean, () -> Unit> {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    val done = rememberUpdatedState(onUploaded)
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) { busy.value = true; scope.launch { pickAndUploadImage(ctx, uri, done.value, busy) } }
    }
    return busy.value to { launcher.launch("image/*") }
}

/** The same for several photos at once (uploadSelectedImages): the ids in pick order. */
@Composable
fun rememberMultiImagePicker(onUploaded: (List<String>) -> Unit): Pair<Boolean, () -> Unit> {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    val done = rememberUpdatedState(onUploaded)
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        if (uris.isNotEmpty()) { busy.value = true; scope.launch { uploadSelectedImages(uris, done.value, ctx, busy) } }
    }
    return busy.value to { launcher.launch("image/*") }
}
