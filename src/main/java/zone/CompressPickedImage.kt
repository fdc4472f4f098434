package zone

import android.content.Context
import android.net.Uri

/** Compresses a single picked image at the default size. */
internal fun compressPickedImage(ctx: Context, uri: Uri, hd: Boolean): ByteArray = compressImage(ctx, uri, hd = hd)
