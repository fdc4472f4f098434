/*
 * Plays one voice note at a time, fetching its bytes through Repo.loadAudio only when no cached
 * file exists, then preparing a MediaPlayer off the main thread. A generation counter lets a newer
 * play call take over from one still preparing. playing exposes the active ref as Compose state;
 * stop clears it, whether called directly or on completion.
 */
package zone

import android.content.Context
import android.media.MediaPlayer
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** One voice-note player shared app-wide. Tracks which ref is playing. Bytes are
 *  cached in cacheDir so repeat plays skip the fetch. */
object VoicePlayer {
    private var player: MediaPlayer? = null
    private var gen = 0
    val playing = mutableStateOf<String?>(null)           // "aud:<id>"

    /**
     * Yields 0 when no player exists or reading the position throws.
     */
    fun position(): Int = runCatching { player?.currentPosition ?: 0 }.getOrDefault(0)

    suspend fun play(ctx: Context, ref: String) {
        stop()
        // Bumping gen marks this call as newest, so an older call still inside prepare sees the
        // mismatch and releases its player.
        val my = ++gen
        val id = ref.removePrefix("aud:")
        val cache = java.io.File(ctx.cacheDir, "aud_$id.m4a")
        if (!cache.exists()) {
            val bytes = withContext(Dispatchers.IO) { Repo.loadAudio(id) }
                ?: throw IllegalStateException("audio not found")
            withContext(Dispatchers.IO) { cache.writeBytes(bytes) }
        }
        val mp = MediaPlayer()
        try {
            mp.apply {
                setDataSource(cache.absolutePath)
                setOnCompletionListener { VoicePlayer.stop() }
                withContext(Dispatchers.IO) { prepare() }
                // A later play call has taken over; drop this one.
                if (my != gen) { release(); return }
                start()
            }
        } catch (e: Throwable) {
            runCatching { mp.release() }
            // A cancelled call keeps the cached file; any other failure deletes it so the next
            // play fetches the bytes again.
            if (e !is CancellationException) cache.delete()
            throw e
        }
        player = mp
        playing.value = ref
    }

    fun stop() {
        runCatching { player?.stop() }
        runCatching { player?.release() }
        player = null
        playing.value = null
    }
}
