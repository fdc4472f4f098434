package zone

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import java.io.ByteArrayOutputStream
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The picked image, sampled down by powers of two while its longer side stays at least [max] px; null when it can't be read. */
fun decodeScaled(ctx: Context, uri: Uri, max: Int = STICKER_PX): Bitmap? {
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    (ctx.contentResolver.openInputStream(uri) ?: return null).use { BitmapFactory.decodeStream(it, null, bounds) }
    var sample = 1
    while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= max) sample *= 2
    val opts = BitmapFactory.Options().apply { inSampleSize = sample }
    return ctx.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opts) }
}

/**
 * Cuts the subject out: the background is the colour most of the border shares, and every pixel
 * joined to the border through pixels near that colour turns transparent. Null when that would cut
 * nothing or everything.
 */
suspend fun removeBackground(src: Bitmap): Bitmap? = withContext(Dispatchers.Default) {
    val w = src.width; val h = src.height
    val px = IntArray(w * h).also { src.getPixels(it, 0, w, 0, 0, w, h) }
    val border = ((0 until w).flatMap { listOf(it, (h - 1) * w + it) } + (0 until h).flatMap { listOf(it * w, it * w + w - 1) }).distinct()
    // Colours are grouped by their upper four bits a channel, so noise and JPEG artefacts fall together.
    val bg = border.map { px[it] }.groupBy { it and 0xF0F0F0 }.maxBy { it.value.size }.value.first()
    fun near(c: Int) = Color.alpha(c) < 32 || abs(Color.red(c) - Color.red(bg)) + abs(Color.green(c) - Color.green(bg)) +
        abs(Color.blue(c) - Color.blue(bg)) <= 60
    val cut = BooleanArray(w * h)
    val queue = IntArray(w * h)
    var tail = 0
    for (i in border) if (near(px[i])) { cut[i] = true; queue[tail++] = i }
    var head = 0
    while (head < tail) {
        val i = queue[head++]; val x = i % w
        for (j in intArrayOf(if (x > 0) i - 1 else -1, if (x < w - 1) i + 1 else -1, i - w, i + w))
            if (j in px.indices && !cut[j] && near(px[j])) { cut[j] = true; queue[tail++] = j }
    }
    if (tail == 0 || tail == w * h) return@withContext null
    for (k in 0 until tail) px[queue[k]] = Color.TRANSPARENT
    Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888)
}

/** PNG bytes of the sticker, scaled down to fit [max] px on its longer side; PNG keeps the cut-out transparent. */
fun toStickerPng(bmp: Bitmap, max: Int = STICKER_PX): ByteArray {
    val s = max.toFloat() / maxOf(bmp.width, bmp.height)
    val out = if (s >= 1f) bmp
        else Bitmap.createScaledBitmap(bmp, (bmp.width * s).roundToInt().coerceAtLeast(1), (bmp.height * s).roundToInt().coerceAtLeast(1), true)
    return ByteArrayOutputStream().also { out.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
}

private const val STICKER_PX = 512
