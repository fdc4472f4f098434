package zone

import androidx.compose.runtime.DisposableEffectResult

/**
 * On [dispose], cancels any in-flight recording and stops the shared voice player.
 */
class RecorderDisposable(private val recorder: VoiceRecorder) : DisposableEffectResult {
    /**
     * Recording is cancelled first. The player is shared, so any playback stops.
     */
    override fun dispose() { recorder.cancel(); VoicePlayer.stop() }
}
