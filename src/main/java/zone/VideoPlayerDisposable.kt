package zone

import android.media.MediaPlayer

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

// Releases the MediaPlayer when the effect is disposed.
class VideoPlayerDisposable(
  private val scope: DisposableEffectScope,
  private val player: MediaPlayer
) : DisposableEffectResult {
  override fun dispose() {
    // Exceptions from release are ignored so disposal never throws.
    runCatching { player.release() }
  }
}
