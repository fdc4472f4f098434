package zone

import android.util.LruCache
import androidx.compose.ui.graphics.ImageBitmap

/** In-memory cache of decoded images, keyed by source. */
internal object ImageCache {
    /**
     * Without a sizeOf override this holds 120 images, evicting least recently used.
     */
    val cache = LruCache<String, ImageBitmap>(120)
}
