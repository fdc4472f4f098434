package zone

import android.content.Context
import android.net.Uri

/** Compresses one image of a multi-select pick, exactly like the single-pick path. */
internal fun compressSelectedImage(ctx: Context, uri: Uri, hd: Boolean): ByteArray = compressImage(ctx, uri, hd = hd)
