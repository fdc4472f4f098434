package zone

import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

/** Loads an image by id into an [ImageBitmap], or null if it can't be loaded or decoded. */
suspend fun loadNetImageBitmap(id: String): ImageBitmap? = Repo.loadImage(id)?.let { bytes ->
    BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
}
