package zone

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Compresses the bitmap to bytes off the calling thread.
 */
public suspend fun compressBitmapBytes(out: Bitmap, hd: Boolean): ByteArray =
    withContext(Dispatchers.IO) { compressBitmap(out, hd) }
