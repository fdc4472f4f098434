/*
 * Records microphone audio to a timestamped m4a in cacheDir and returns its bytes with the elapsed
 * time. start must run before stop, and any setup failure in start falls back to cancel and
 * returns false. stop and cancel both release the recorder and delete the file.
 */
package zone

import android.media.MediaRecorder
import android.os.Build

/** Voice recorder producing AAC/m4a in cacheDir. */
class VoiceRecorder(private val ctx: android.content.Context) {
    private var rec: MediaRecorder? = null
    private var file: java.io.File? = null
    var startedAt = 0L; private set

    fun start(): Boolean = runCatching {
        val f = java.io.File(ctx.cacheDir, "rec_${System.currentTimeMillis()}.m4a")
        val r = (if (Build.VERSION.SDK_INT >= 31) MediaRecorder(ctx) else @Suppress("DEPRECATION") MediaRecorder())
        // Stored before configuring so a throw in any later step lets cancel release this recorder
        // and delete the file.
        rec = r; file = f
        r.setAudioSource(MediaRecorder.AudioSource.MIC)
        r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        r.setAudioEncodingBitRate(32_000); r.setAudioSamplingRate(22_050)
        r.setOutputFile(f.absolutePath); r.prepare(); r.start()
        startedAt = System.currentTimeMillis()
        true
    }.getOrElse { cancel(); false }

    /** Stop and return (bytes, durationMs). Null if stopping failed, the clip was too short or couldn't be read. */
    fun stop(): Pair<ByteArray, Long>? {
        val r = rec ?: return null
        // Wall-clock time since start, so a recording stopped 5000 ms later gives 5000, capped at
        // MAX_VOICE_MS on return.
        val dur = System.currentTimeMillis() - startedAt
        val ok = runCatching { r.stop(); true }.getOrDefault(false)
        runCatching { r.release() }; rec = null
        val f = file; file = null
        // A failed stop or a clip under 700 ms yields null, deleting the file first.
        if (!ok || f == null || dur < 700) { f?.delete(); return null }
        val bytes = runCatching { f.readBytes() }.getOrNull()
        f.delete()
        return if (bytes != null) bytes to dur.coerceAtMost(MAX_VOICE_MS) else null
    }

    fun cancel() {
        runCatching { rec?.stop() }; runCatching { rec?.release() }; rec = null
        file?.delete(); file = null
    }
}
