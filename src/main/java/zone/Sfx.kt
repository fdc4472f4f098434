/*
 * Plays short sound effects for like, comment and post actions through one shared SoundPool, with
 * an on/off switch saved in Prefs under the sfx_off flag. Every init call restores the switch, but
 * only the first builds the pool and loads the three sounds. play returns silently when sound is
 * disabled, the kind is unknown, or init has not run.
 */
package zone

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import androidx.compose.runtime.mutableStateOf
import top.haider.hayzone.R

object Sfx {
    private var pool: SoundPool? = null
    val enabled = mutableStateOf(true)
    private val ids = HashMap<String, Int>()

    fun init(ctx: Context) {
        enabled.value = Prefs.get("sfx_off") != "1"
        if (pool != null) return
        val p = SoundPool.Builder()
            .setMaxStreams(3)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            ).build()
        ids["like"] = p.load(ctx.applicationContext, R.raw.sfx_like, 1)
        ids["comment"] = p.load(ctx.applicationContext, R.raw.sfx_comment, 1)
        ids["post"] = p.load(ctx.applicationContext, R.raw.sfx_post, 1)
        pool = p
    }

    fun setEnabled(on: Boolean) {
        enabled.value = on
        Prefs.put("sfx_off", if (on) "" else "1")
    }

    fun play(kind: String) {
        if (!enabled.value) return
        val id = ids[kind] ?: return
        // Plays at 0.6 volume on both channels with no loop and normal rate, and ignores any
        // playback error.
        runCatching { pool?.play(id, 0.6f, 0.6f, 1, 0, 1f) }
    }
}
