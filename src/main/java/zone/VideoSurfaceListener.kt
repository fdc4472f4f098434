/*
 * Binds a MediaPlayer to a TextureView. When the texture is available, it wraps it in a Surface,
 * gives that to the player and prepares asynchronously, then starts playback and sets playing.
 * When the texture is destroyed, it detaches and releases that Surface.
 */
package zone

import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.view.Surface
import android.view.TextureView

import androidx.compose.runtime.MutableState

// Attaches the player to the TextureView's surface and starts playback once prepared.
class VideoSurfaceListener(
  private val player: MediaPlayer,
  private val playing: MutableState<Boolean>
) : TextureView.SurfaceTextureListener {
  private var surface: Surface? = null

  override fun onSurfaceTextureAvailable(st: SurfaceTexture, w: Int, h: Int) {
    runCatching {
      val s = Surface(st)
      surface = s
      player.setSurface(s)
      player.setOnPreparedListener { mp ->
        mp.start()
        playing.value = true
      }
      player.prepareAsync()
    }
  }

  /**
   * Returning true lets the TextureView release the SurfaceTexture itself once this method
   * returns.
   */
  override fun onSurfaceTextureDestroyed(st: SurfaceTexture) = true.also {
    runCatching {
      player.setSurface(null)
    }
    surface?.release()
    surface = null
  }

  override fun onSurfaceTextureSizeChanged(st: SurfaceTexture, w: Int, h: Int) {}
  override fun onSurfaceTextureUpdated(st: SurfaceTexture) {}
}
