/*
 * Lets a user pick a short video, reads its bytes under a duration and size limit, uploads them
 * through Repo.uploadImage and returns a "stv:"-prefixed reference. It also plays such a stored
 * video from a file in the cache directory. rememberVideoPicker opens the system content picker.
 * readVideo then runs on the IO dispatcher and writes progress into Compose state, which the
 * caller reads through the returned Triple. VideoPlayer fetches the bytes with Repo.loadImage once
 * per id and builds a MediaPlayer for the cached file. It starts playback only once the surface
 * listener marks it playing and the paused flag is off.
 */
package zone

import android.content.Context
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.view.TextureView
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import java.io.File

// ---------- Video stories: pick and upload a short video, play a stored one ----------

/** A video story is at most a minute long and VIDEO_MAX_MB large; it is stored like an image and referenced as "stv:{id}". */
internal const val VIDEO_MAX_S = 60
/**
 * Size cap in mebibytes. readVideo multiplies it by 1,048,576, so 10 gives a limit of 10,485,760
 * bytes.
 */
private const val VIDEO_MAX_MB = 10

/** Picks a video and uploads it; gives (loading, progress 0..1, pick), and the "stv:" ref to [onUploaded]. */
@Composable
fun rememberVideoPicker(onUploaded: (String) -> Unit): Triple<Boolean, Float, () -> Unit> {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Snapshot state that the caller reads from the Triple, so the picker's UI recomposes as an
    // upload starts and ends.
    var loading by remember { mutableStateOf(false) }
    var progress by remember { mutableFloatStateOf(0f) }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            // Reset before the coroutine starts, so a second pick starts its bar at 0 rather than
            // where the last upload stopped.
            loading = true; progress = 0f
            scope.launch {
                // A refusal from readVideo (too long, too big or unreadable) or a failed upload
                // ends in a toast. onUploaded runs only on success, with "stv:" in front of the id
                // that uploadImage returns.
                runCatching { "stv:" + Repo.uploadImage(readVideo(ctx, uri) { progress = it }) }
                    .onSuccess(onUploaded).onFailure { ctx.toast(it.errMsg()) }
                // runCatching keeps any exception from skipping this line, so loading clears after
                // both outcomes.
                loading = false
            }
        }
    }
    // The pick lambda filters the picker to video MIME types. loading and progress are read at
    // composition, so the Triple is rebuilt on each recomposition.
    return Triple(loading, progress) { launcher.launch("video/*") }
}

/** The picked video's bytes, refused past VIDEO_MAX_S seconds or VIDEO_MAX_MB; reports the share read. */
private suspend fun readVideo(ctx: Context, uri: Uri, onProgress: (Float) -> Unit): ByteArray = withContext(Dispatchers.IO) {
    // The duration in milliseconds comes from the container metadata, and release runs even when
    // setDataSource throws. Any failure or non-numeric value becomes 0, which passes the length
    // check below.
    val ms = runCatching {
        MediaMetadataRetriever().run { try { setDataSource(ctx, uri); extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) } finally { release() } }
    }.getOrNull()?.toLongOrNull() ?: 0L
    // Example: a 61-second clip reports 61000 ms, which is more than 60 * 1000, so it is refused
    // before any bytes are read.
    if (ms > VIDEO_MAX_S * 1000L) throw IllegalArgumentException(tr("video_too_long").format(VIDEO_MAX_S))
    val maxBytes = VIDEO_MAX_MB * 1_048_576L
    // The total length is used only for progress. It is -1 when no descriptor or length is
    // available, and that turns progress reporting off below.
    val total = runCatching { ctx.contentResolver.openAssetFileDescriptor(uri, "r")?.use { it.length } }.getOrNull() ?: -1L
    val out = ByteArrayOutputStream()
    // Reads in 64 KiB chunks, so the size cap can stop the read as soon as it is passed rather
    // than after the whole file is in memory.
    ctx.contentResolver.openInputStream(uri)?.use { input ->
        val buf = ByteArray(64 * 1024)
        while (true) {
            val n = input.read(buf)
            if (n < 0) break
            out.write(buf, 0, n)
            // The check runs after each write, so the buffer can hold up to one chunk past the cap
            // before this throws.
            if (out.size() > maxBytes) throw IllegalArgumentException(tr("video_too_big").format(VIDEO_MAX_MB))
            // Example: 3,145,728 bytes read of a 6,291,456-byte file reports 0.5. The callback is
            // called on the IO thread.
            if (total > 0) onProgress(out.size().toFloat() / total)
        }
    } ?: throw IllegalArgumentException(tr("error"))
    out.toByteArray()
}

/** Plays a stored video (its bytes cached in a file); [paused] holds it, [onEnd] runs when it ends. */
@Composable
fun VideoPlayer(id: String, paused: Boolean, modifier: Modifier = Modifier, onEnd: () -> Unit) {
    val ctx = LocalContext.current
    val end by rememberUpdatedState(onEnd)
    // Keyed on id, so a new story id restarts the load. Until the load finishes the value is null
    // and nothing is drawn.
    val file by produceState<File?>(null, id) {
        val f = File(ctx.cacheDir, "stv_$id.mp4")
        // A file already in the cache is reused without calling loadImage. A null result from
        // loadImage writes no file, so the value stays null.
        if (!f.exists()) Repo.loadImage(id)?.let { bytes -> withContext(Dispatchers.IO) { f.writeBytes(bytes) } }
        value = f.takeIf { it.exists() }
    }
    // Returns early while there is no file, so the player below is only built for a file that
    // exists.
    val f = file ?: return
    // Passed to VideoSurfaceListener together with the player. The effect below starts playback
    // only while this is true.
    val playing = remember(f) { mutableStateOf(false) }
    // A failure in setDataSource is swallowed. The player is remembered per file and paired with
    // VideoPlayerDisposable in the effect below.
    val player = remember(f) { MediaPlayer().apply { runCatching { setDataSource(f.path) } } }
    DisposableEffect(player) {
        // The listener is set once per player, and rememberUpdatedState lets it call the latest
        // onEnd.
        player.setOnCompletionListener { end() }
        VideoPlayerDisposable(this, player)
    }
    // Reruns when paused or playing changes. paused takes priority, and start waits until playing
    // is true. Exceptions from MediaPlayer state changes are swallowed.
    LaunchedEffect(player, paused, playing.value) { runCatching { if (paused) player.pause() else if (playing.value) player.start() } }
    AndroidView({ TextureView(it).apply { surfaceTextureListener = VideoSurfaceListener(player, playing) } }, modifier)
}
