/*
 * Saves chat media to the device and draws the view-once photo viewer, its in-chat stub and a
 * heart animation. Each ref is turned into an address by mediaUrl. Refs that have one go to the
 * system DownloadManager. The rest are loaded through Repo.loadImage and written through
 * MediaStore. doSave shows one toast based on the combined count. rememberMediaSaver is the
 * Compose entry point: before Android 10 it requests write permission and holds the refs in state
 * while the dialog is open. OnceViewer, OnceBubble and HeartBurst stand alone.
 */
package zone

import android.Manifest
import android.app.DownloadManager
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.SecureFlagPolicy
import androidx.core.content.ContextCompat
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// An "st:" ref names a file of the config's Cloudinary account (AdminPanel's cloud name); without one
// there is no address.
private fun refUrl(ref: String): String? = Repo.config.value.cloudName.takeIf { it.isNotBlank() }
    ?.let { "https://res.cloudinary.com/$it/image/upload/${ref.removePrefix("st:")}" }

// Resolve any attachment ref ("st:…", "stv:…", "p:…", or a plain URL) to a
// fetchable URL.
private fun mediaUrl(ref: String): String? = when {
    // "stv:" refs are rewritten to "st:" so they share the same address form, e.g. "stv:abc"
    // becomes refUrl("st:abc"); the "stv:" prefix itself is still read later to pick the video
    // folder and extension.
    ref.startsWith("stv:") -> refUrl("st:" + ref.removePrefix("stv:"))
    ref.startsWith("st:") -> refUrl(ref)
    ref.startsWith("p:") -> mediaUrl(ref.removePrefix("p:"))
    ref.startsWith("http") -> ref
    else -> null
}

// Hand the downloads to the system DownloadManager. Returns how many were
// enqueued.
private fun enqueueSave(ctx: Context, refs: List<String>): Int {
    val dm = ctx.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    var n = 0
    for (ref in refs) {
        val url = mediaUrl(ref) ?: continue
        // Only the raw "stv:" prefix marks a video; every other resolvable ref is saved as a
        // picture.
        val video = ref.startsWith("stv:")
        // Keep the original extension when the ref carries one, else a default.
        val ext = Uri.parse(url).lastPathSegment.orEmpty().substringAfterLast('.', if (video) "mp4" else "jpg").take(5)
        // The timestamp plus the running count keeps names distinct within one call; n grows only
        // on a successful enqueue, so a failed item's index is reused by the next.
        val name = "Hassa_${System.currentTimeMillis()}_$n.$ext"
        val req = DownloadManager.Request(Uri.parse(url))
            .setTitle(name)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(
                if (video) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES, "Hassa/$name")
        // An enqueue that throws is skipped silently and not counted, so the returned total can be
        // less than refs.size.
        runCatching { dm.enqueue(req); n++ }
    }
    return n
}

// The app's own photos are documents (Repo.uploadImage), not addresses: their bytes are written
// to Pictures/Hassa through MediaStore.
private suspend fun saveStored(ctx: Context, ref: String): Boolean {
    // Fails early, with nothing inserted, when the document cannot be loaded.
    val bytes = Repo.loadImage(ref.removePrefix("p:")) ?: return false
    val values = ContentValues().apply {
        put(MediaStore.Images.Media.DISPLAY_NAME, "Hassa_${System.currentTimeMillis()}.jpg")
        put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        // RELATIVE_PATH exists only from API 29; below that the row is inserted without a
        // subfolder.
        if (Build.VERSION.SDK_INT >= 29) put(MediaStore.Images.Media.RELATIVE_PATH, "${Environment.DIRECTORY_PICTURES}/Hassa")
    }
    val uri = ctx.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
    // use closes the stream after writing; a null stream gives false even though a MediaStore row
    // was already inserted.
    return ctx.contentResolver.openOutputStream(uri)?.use { it.write(bytes); true } ?: false
}

private suspend fun doSave(ctx: Context, refs: List<String>) {
    // Refs without an address are exactly the ones handed to saveStored, and runCatching turns any
    // throw into a failure. Example: two URLs enqueued plus one stored photo written gives n = 3.
    val n = enqueueSave(ctx, refs) + refs.filter { mediaUrl(it) == null }.count { runCatching { saveStored(ctx, it) }.getOrDefault(false) }
    // The success toast means at least one item was queued or written, not that downloads have
    // finished.
    toast(ctx, tr(if (n > 0) "saving_media" else "save_failed"))
}

/** Asks for storage permission where needed (Android 9 and below) and then
 *  saves. The returned callback takes the refs to save. */
@Composable
fun rememberMediaSaver(): (List<String>) -> Unit {
    val ctx = LocalContext.current
    // The permission result callback only receives a Boolean, so the refs waiting on the dialog
    // are kept here.
    val pending = remember { mutableStateOf<List<String>>(emptyList()) }
    val scope = rememberCoroutineScope()
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        val refs = pending.value
        if (granted) scope.launch { doSave(ctx, refs) } else toast(ctx, tr("save_failed"))
        pending.value = emptyList()
    }
    // Keyed on ctx and launcher so callers get the same lambda across recompositions; an empty
    // list does nothing.
    return remember(ctx, launcher) {
        { refs: List<String> ->
            if (refs.isNotEmpty()) {
                // Write permission is needed only below Android 10 (Q); from Q on the MediaStore
                // and DownloadManager paths run without it.
                val needsPerm = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                    ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED
                if (needsPerm) {
                    pending.value = refs
                    launcher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                } else {
                    scope.launch { doSave(ctx, refs) }
                }
            }
        }
    }
}

/** Full-screen viewer for a *view-once* photo. The dialog window is secure,
 *  so it cannot be captured by screenshots or screen recording. */
@Composable
fun OnceViewer(ref: String, onClose: () -> Unit) {
    Dialog(onDismissRequest = onClose,
        properties = DialogProperties(
            securePolicy = SecureFlagPolicy.SecureOn,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false
        )
    ) {
        Box(Modifier.fillMaxSize().background(Color.Black)) {
            // The image fills the screen with Fit, letterboxing on black; the Row below is drawn
            // later, so it sits on top of the image at the top edge.
            NetImage(ref, Modifier.fillMaxSize(), ContentScale.Fit, false)
            Row(
                Modifier.fillMaxWidth().systemBarsPadding().padding(10.dp),
                horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(
                    onClick = onClose,
                    modifier = Modifier.background(Color.Black.copy(0.45f), CircleShape)
                ) { Icon(Icons.Default.Close, tr("close"), tint = Color.White) }
                Spacer(Modifier.width(8.dp))
                Text("\uD83D\uDD12 " + tr("once_viewing"),
                    color = Color.White, style = MaterialTheme.typography.labelLarge,
                    modifier = Modifier.background(Color.Black.copy(0.45f), RoundedCornerShape(50))
                        .padding(horizontal = 12.dp, vertical = 6.dp))
            }
        }
    }
}

/** In-chat stub for a view-once photo. Only someone else's photo that has not
 *  been opened yet is tappable; a tap calls onOpen. */
@Composable
fun OnceBubble(mine: Boolean, opened: Boolean, textColor: Color, onOpen: () -> Unit) {
    // Your own photo and an already opened one get no click handler, so tapping them does nothing.
    val tappable = if (mine || opened) Modifier else Modifier.clickable(onClick = onOpen)
    Row(
        Modifier.clip(RoundedCornerShape(18.dp)).then(tappable)
            .padding(horizontal = 14.dp, vertical = 11.dp),
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            Modifier.size(34.dp).clip(CircleShape).background(textColor.copy(alpha = 0.18f)),
            contentAlignment = Alignment.Center
        ) {
            // The badge shows a check once opened, otherwise a "1".
            Text(if (opened) "\u2713" else "1", fontSize = 16.sp, fontWeight = FontWeight.ExtraBold, color = textColor)
        }
        Spacer(Modifier.width(10.dp))
        Column(horizontalAlignment = Alignment.Start) {
            Text("\uD83D\uDCF7 " + tr("once_photo"), color = textColor, fontWeight = FontWeight.Bold)
            // Opened wins over mine, so an opened photo reads the same for sender and receiver.
            Text(when { opened -> tr("once_opened"); mine -> tr("once_not_opened"); else -> tr("once_tap") },
                 color = textColor.copy(alpha = 0.8f), style = MaterialTheme.typography.labelMedium)
        }
    }
}

// ── Heart burst ──
// A big ❤️ springs up and fades out after a moment. It replays whenever
// trigger changes; a trigger of 0 shows nothing.

@Composable
fun HeartBurst(trigger: Int, modifier: Modifier = Modifier) {
    // Both start at 0, so nothing is drawn until a nonzero trigger runs the effect.
    val scale = remember { Animatable(0f) }
    val alpha = remember { Animatable(0f) }
    // A new trigger value cancels a burst still running and restarts it from the snapped start
    // values.
    LaunchedEffect(trigger) {
        if (trigger == 0) return@LaunchedEffect
        alpha.snapTo(1f); scale.snapTo(0.3f)
        // The spring runs in a child coroutine, in parallel with the delay; a damping ratio of 0.4
        // makes it overshoot 1.15 before settling.
        launch { scale.animateTo(1.15f, spring(0.4f, 400f)) }
        delay(650)
        // Fade starts 650 ms after the trigger and lasts 250 ms, so a burst takes about 900 ms.
        alpha.animateTo(0f, tween(250))
    }
    // When the fade reaches 0 the Text leaves the composition, rather than staying as an invisible
    // glyph.
    if (alpha.value > 0f)
        Text("❤️", fontSize = 96.sp,
            modifier = modifier
                .scale(scale.value)
                .graphicsLayer { this.alpha = alpha.value })
}
