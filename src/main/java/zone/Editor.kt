package zone

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.launch
import java.io.ByteArrayOutputStream
import kotlin.math.max
import kotlin.math.min

// ---------- Image editor: pick a photo, crop / draw / stickers / text, upload the result ----------

private const val EDIT_MAX = 2048
private val PEN_COLORS = listOf(Color.White, Color.Black, Color(0xFFE53935), Color(0xFFFDD835), Color(0xFF43A047), Color(0xFF1E88E5))

/** A view point on the canvas in bitmap pixels. */
internal fun toBmp(left: Float, scale: Float, top: Float, p: Offset) = Offset((p.x - left) / scale, (p.y - top) / scale)

/** A bitmap point on the canvas in view pixels. */
internal fun toView(left: Float, scale: Float, top: Float, x: Float, y: Float) = Offset(left + x * scale, top + y * scale)

/** Replaces the selected item by [f] of it. */
internal fun updateSel(items: SnapshotStateList<EdItem>, selected: MutableState<Long?>, f: (EdItem) -> EdItem) {
    val i = items.indexOfFirst { it.id == selected.value }
    if (i >= 0) items[i] = f(items[i])
}

/** The topmost item under a view point: within its size of its centre. */
internal fun hit(items: List<EdItem>, left: Float, scale: Float, top: Float, p: Offset): EdItem? {
    val b = toBmp(left, scale, top, p)
    return items.lastOrNull { (b - Offset(it.cx, it.cy)).getDistance() <= it.size }
}

/** Decodes a picked image at most EDIT_MAX pixels a side, as a bitmap the editor can draw on. */
internal fun loadEditableBitmap(ctx: Context, uri: Uri): Bitmap {
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    ctx.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
    var sample = 1
    while (max(bounds.outWidth, bounds.outHeight) / sample > EDIT_MAX) sample *= 2
    val bmp = ctx.contentResolver.openInputStream(uri)?.use {
        BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
    } ?: throw IllegalArgumentException(tr("error"))
    return bmp.copy(Bitmap.Config.ARGB_8888, true)
}

/** JPEG bytes, the long side at most 2048 px in HD (verified) or 1280 px. */
internal fun compressBitmap(bmp: Bitmap, hd: Boolean): ByteArray {
    val maxSide = if (hd) 2048 else 1280
    val k = min(1f, maxSide.toFloat() / max(bmp.width, bmp.height))
    val out = if (k < 1f) Bitmap.createScaledBitmap(bmp, (bmp.width * k).toInt().coerceAtLeast(1), (bmp.height * k).toInt().coerceAtLeast(1), true) else bmp
    return ByteArrayOutputStream().also { out.compress(Bitmap.CompressFormat.JPEG, if (hd) 90 else 80, it) }.toByteArray()
}

internal suspend fun editedBytes(out: Bitmap, hd: Boolean): ByteArray = compressBitmapBytes(out, hd)

/** The source with the strokes and items drawn in, cut to the crop. */
internal fun renderEdited(src: Bitmap, crop: Rect, strokes: List<EdStroke>, items: List<EdItem>): Bitmap {
    val full = src.copy(Bitmap.Config.ARGB_8888, true)
    val c = android.graphics.Canvas(full)
    for (s in strokes) {
        val p = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = s.color; strokeWidth = s.width; style = Paint.Style.STROKE; strokeCap = Paint.Cap.ROUND; strokeJoin = Paint.Join.ROUND }
        val path = android.graphics.Path()
        s.pts.forEachIndexed { i, o -> if (i == 0) path.moveTo(o.x, o.y) else path.lineTo(o.x, o.y) }
        c.drawPath(path, p)
    }
    for (item in items) drawItem(c, item)
    val l = crop.left.toInt().coerceIn(0, full.width - 1)
    val t = crop.top.toInt().coerceIn(0, full.height - 1)
    return Bitmap.createBitmap(full, l, t, crop.width.toInt().coerceIn(1, full.width - l), crop.height.toInt().coerceIn(1, full.height - t))
}

private fun drawItem(c: android.graphics.Canvas, it: EdItem) {
    val p = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = it.color; textSize = it.size; textAlign = Paint.Align.CENTER }
    c.save(); c.rotate(it.rot, it.cx, it.cy); c.drawText(it.text, it.cx, it.cy + it.size / 3f, p); c.restore()
}

/** Picks a photo, opens it in the editor and uploads the edited result; gives (busy, pick). */
@Composable
fun rememberEditedImagePicker(onUploaded: (String) -> Unit): Pair<Boolean, () -> Unit> {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    val editing = remember { mutableStateOf<Bitmap?>(null) }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) { busy.value = true; scope.launch { pickEditedImage(ctx, busy, editing, uri) } }
    }
    editing.value?.let { src ->
        ImageEditor(src, onCancel = { editing.value = null }) { out ->
            editing.value = null
            busy.value = true
            scope.launch { uploadEditedImage(ctx, busy, out, onUploaded) }
        }
    }
    return busy.value to { launcher.launch("image/*") }
}

/** Full-screen photo editor: crop (free or a fixed aspect), draw, emoji stickers and text. */
@Composable
internal fun ImageEditor(src: Bitmap, onCancel: () -> Unit, onDone: (Bitmap) -> Unit) {
    val bw = src.width.toFloat()
    val bh = src.height.toFloat()
    val image = remember(src) { src.asImageBitmap() }
    val mode = remember { mutableStateOf("crop") }
    val crop = remember { mutableStateOf(Rect(0f, 0f, bw, bh)) }
    val aspect = remember { mutableStateOf<Float?>(null) }
    val strokes = remember { mutableStateListOf<EdStroke>() }
    val cur = remember { mutableStateOf(emptyList<Offset>()) }
    val history = remember { mutableStateListOf<String>() }
    val items = remember { mutableStateListOf<EdItem>() }
    val selected = remember { mutableStateOf<Long?>(null) }
    val penColor = remember { mutableStateOf(Color.White) }
    val penWidth = remember { mutableFloatStateOf(12f) }
    var typing by remember { mutableStateOf(false) }
    var text by remember { mutableStateOf("") }
    fun addItem(t: String, emoji: Boolean) {
        items.add(EdItem(System.nanoTime(), t, emoji, penColor.value.toArgb(), crop.value.center.x, crop.value.center.y, min(bw, bh) / 6f, 0f))
        selected.value = items.last().id
        history.add("i")
    }
    Dialog(onCancel, DialogProperties(usePlatformDefaultWidth = false)) {
        Column(Modifier.fillMaxSize().background(Color.Black)) {
            Row(Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onCancel, content = ComposableSingletonsEditorKt.cancelEditIcon)
                Text(tr("ed_title"), Modifier.weight(1f), color = Color.White)
                TextButton(onClick = { onDone(renderEdited(src, crop.value, strokes, items)) }, content = ComposableSingletonsEditorKt.doneButtonContent)
            }
            BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) {
                val w = constraints.maxWidth.toFloat()
                val h = constraints.maxHeight.toFloat()
                val scale = min(w / bw, h / bh)
                val left = (w - bw * scale) / 2f
                val top = (h - bh * scale) / 2f
                Canvas(Modifier.fillMaxSize()
                    .pointerInput(mode.value, scale, left, top, block = ImageEditorPointerHandler(mode, left, scale, top, cur, strokes, history, penColor, penWidth, crop, bw, bh, aspect, selected, items))
                    .pointerInput(mode.value, scale, left, top, block = StickerTextTapHandler(mode, items, left, scale, top, selected))) {
                    drawImage(image, dstOffset = IntOffset(left.toInt(), top.toInt()), dstSize = IntSize((bw * scale).toInt(), (bh * scale).toInt()))
                    withTransform({ translate(left, top); scale(scale, scale, Offset.Zero) }) {
                        for (s in strokes + listOfNotNull(cur.value.takeIf { it.isNotEmpty() }?.let { EdStroke(penColor.value.toArgb(), penWidth.floatValue / scale, it) })) {
                            val path = Path().apply { s.pts.forEachIndexed { i, o -> if (i == 0) moveTo(o.x, o.y) else lineTo(o.x, o.y) } }
                            drawPath(path, Color(s.color), style = Stroke(s.width, cap = StrokeCap.Round, join = StrokeJoin.Round))
                        }
                        items.forEach { drawItem(drawContext.canvas.nativeCanvas, it) }
                        items.firstOrNull { it.id == selected.value }?.let {
                            drawRect(Color.White, Offset(it.cx - it.size, it.cy - it.size), Size(it.size * 2, it.size * 2), style = Stroke(2f / scale))
                        }
                        if (mode.value == "crop") {
                            val r = crop.value
                            val dim = Color.Black.copy(alpha = .55f)
                            drawRect(dim, Offset.Zero, Size(bw, r.top)); drawRect(dim, Offset(0f, r.bottom), Size(bw, bh - r.bottom))
                            drawRect(dim, Offset(0f, r.top), Size(r.left, r.height)); drawRect(dim, Offset(r.right, r.top), Size(bw - r.right, r.height))
                            drawRect(Color.White, r.topLeft, r.size, style = Stroke(3f / scale))
                        }
                    }
                }
            }
            EditorTools(mode, aspect, penColor, history, strokes, items, selected,
                onReset = { crop.value = Rect(0f, 0f, bw, bh); aspect.value = null; strokes.clear(); items.clear(); history.clear(); selected.value = null },
                onAspect = { a -> aspect.value = a; crop.value = fitAspect(bw, bh, a) },
                onText = { text = ""; typing = true }, onSticker = { addItem(it, true) })
        }
        if (typing) AlertDialog(
            onDismissRequest = { typing = false },
            text = { OutlinedTextField(text, { text = it }, placeholder = ComposableSingletonsEditorKt.addTextPlaceholder) },
            confirmButton = { TextButton(onClick = { typing = false; if (text.isNotBlank()) addItem(text.trim(), false) }, content = ComposableSingletonsEditorKt.dialogDoneButtonContent) },
            dismissButton = { TextButton(onClick = { typing = false }, content = ComposableSingletonsEditorKt.cancelButtonContent) },
        )
    }
}

/** The largest centred crop of the given width-over-height aspect; null is the whole image. */
private fun fitAspect(bw: Float, bh: Float, a: Float?): Rect {
    if (a == null) return Rect(0f, 0f, bw, bh)
    val w = min(bw, bh * a)
    val h = w / a
    return Rect((bw - w) / 2f, (bh - h) / 2f, (bw + w) / 2f, (bh + h) / 2f)
}

@Composable
private fun EditorTools(
    mode: MutableState<String>, aspect: MutableState<Float?>, penColor: MutableState<Color>, history: SnapshotStateList<String>,
    strokes: SnapshotStateList<EdStroke>, items: SnapshotStateList<EdItem>, selected: MutableState<Long?>,
    onReset: () -> Unit, onAspect: (Float?) -> Unit, onText: () -> Unit, onSticker: (String) -> Unit,
) {
    Column(Modifier.fillMaxWidth().background(Color(0xFF111111)).padding(8.dp)) {
        when (mode.value) {
            "crop" -> Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                listOf(tr("ed_free") to null, "1:1" to 1f, "4:5" to .8f, "9:16" to 9f / 16f).forEach { (label, a) ->
                    TextButton(onClick = { onAspect(a) }) { Text(label, color = if (aspect.value == a) Color(0xFFFDD835) else Color.White) }
                }
            }
            "draw" -> Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                PEN_COLORS.forEach { c ->
                    Box(Modifier.size(28.dp).clip(CircleShape).background(c)
                        .border(if (penColor.value == c) 3.dp else 1.dp, Color.Gray, CircleShape).clickable { penColor.value = c })
                }
            }
            "sticker" -> Column { Text(tr("ed_hint_sticker"), color = Color.White); StickerGrid(160.dp) { onSticker(emojiOfCode(it)) } }
            "text" -> Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = onText, content = ComposableSingletonsEditorKt.addTextButtonContent)
                if (selected.value != null) TextButton(onClick = {
                    items.removeAll { it.id == selected.value }; selected.value = null; history.remove("i")
                }, content = ComposableSingletonsEditorKt.deleteButtonContent)
            }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            listOf("crop" to "ed_crop", "draw" to "ed_draw", "sticker" to "ed_stickers", "text" to "ed_text").forEach { (m, key) ->
                TextButton(onClick = { mode.value = m }) { Text(tr(key), color = if (mode.value == m) Color(0xFFFDD835) else Color.White) }
            }
            TextButton(onClick = {
                // Undo takes back the last stroke or item added.
                when (history.removeLastOrNull()) { "s" -> strokes.removeLastOrNull(); "i" -> items.removeLastOrNull() }
            }) { Text(tr("ed_undo"), color = Color.White) }
            TextButton(onClick = onReset, content = ComposableSingletonsEditorKt.resetButtonContent)
        }
    }
}
