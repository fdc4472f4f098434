/*
 * Turns touch gestures on the editor canvas into state changes, choosing one gesture detector from
 * modeState's value each time invoke runs. In "draw", drag points build up in curState and are
 * committed to strokes, with an "s" entry in history, when the drag ends. In "crop", a handle
 * picked at drag start decides how cropState's rectangle moves, clamped to 0..bw and 0..bh. In any
 * other mode, transform gestures change the selected entry of items through updateSel, and all
 * screen deltas are divided by scale before they are applied.
 */
package zone

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Pointer handling for the image editor canvas, chosen by the current mode:
 * "draw" records pen strokes, "crop" drags the crop corners or moves the crop box,
 * and any other mode pans, scales and rotates the selected item.
 */
internal class ImageEditorPointerHandler(
    private val modeState: MutableState<String>,
    private val imageLeft: Float,
    private val scale: Float,
    private val imageTop: Float,
    private val curState: MutableState<List<Offset>>,
    private val strokes: SnapshotStateList<EdStroke>,
    private val history: SnapshotStateList<String>,
    private val penColorState: MutableState<Color>,
    private val penWidthState: MutableFloatState,
    private val cropState: MutableState<Rect>,
    private val bw: Float,
    private val bh: Float,
    private val aspectState: MutableState<Float?>,
    private val selectedState: MutableState<Long?>,
    private val items: SnapshotStateList<EdItem>,
) : PointerInputEventHandler {

    public override suspend fun PointerInputScope.invoke() {
        // The mode is read once here, so a later change of modeState takes effect only when invoke
        // runs again.
        when (modeState.value) {
            "draw" -> detectDragGestures(
                onDragStart = { p -> curState.value = listOf(toBmp(imageLeft, scale, imageTop, p)) },
                onDragEnd = {
                    if (curState.value.isNotEmpty()) {
                        // Width is divided by scale so it is stored in the same units as the
                        // points, e.g. a pen width of 12 at scale 2 is stored as 6.
                        strokes.add(EdStroke(penColorState.value.toArgb(), penWidthState.floatValue / scale, curState.value))
                        // Adds one "s" entry for each committed stroke, in step with the
                        // strokes.add above, and nothing for an empty drag.
                        history.add("s")
                    }
                    curState.value = emptyList()
                },
                onDragCancel = { curState.value = emptyList() },
                onDrag = { change, _ ->
                    change.consume()
                    curState.value = curState.value + toBmp(imageLeft, scale, imageTop, change.position)
                },
            )
            "crop" -> {
                // Set once at drag start and read on every drag event of the same gesture; ""
                // leaves the crop values unchanged.
                var handle = ""
                // Deltas are divided by scale, and each corner stays at least minSize from the
                // opposite edge, where minSize is 12% of the smaller of bw and bh, e.g. 96 for
                // 1000×800.
                detectDragGestures(
                    onDragStart = { p ->
                        val tl = toView(imageLeft, scale, imageTop, cropState.value.left, cropState.value.top)
                        val br = toView(imageLeft, scale, imageTop, cropState.value.right, cropState.value.bottom)
                        // Pick the corner within touch range, otherwise move when inside the box.
                        handle = when {
                            (p - tl).getDistance() < 72f -> "tl"
                            (p - Offset(br.x, tl.y)).getDistance() < 72f -> "tr"
                            (p - Offset(tl.x, br.y)).getDistance() < 72f -> "bl"
                            (p - br).getDistance() < 72f -> "br"
                            // Corners are tested before the inside test and in the order tl, tr,
                            // bl, br, so a touch near a corner grabs that corner even inside the
                            // box.
                            p.x >= tl.x && p.x <= br.x && p.y >= tl.y && p.y <= br.y -> "move"
                            else -> ""
                        }
                    },
                    onDrag = { change, d ->
                        change.consume()
                        val s = (d.x / scale).let { it to (d.y / scale) }
                        val dx = s.first
                        val dy = s.second
                        val minSize = minOf(bw, bh) * 0.12f
                        val r = cropState.value
                        var l = r.left
                        var t = r.top
                        var rr = r.right
                        var b = r.bottom
                        when (handle) {
                            "tl" -> { l = (l + dx).coerceIn(0f, rr - minSize); t = (t + dy).coerceIn(0f, b - minSize) }
                            "tr" -> { rr = (rr + dx).coerceIn(l + minSize, bw); t = (t + dy).coerceIn(0f, b - minSize) }
                            "bl" -> { l = (l + dx).coerceIn(0f, rr - minSize); b = (b + dy).coerceIn(t + minSize, bh) }
                            "br" -> { rr = (rr + dx).coerceIn(l + minSize, bw); b = (b + dy).coerceIn(t + minSize, bh) }
                            "move" -> {
                                val ww = rr - l
                                val hh = b - t
                                // Width and height stay fixed, so clamping the left edge to
                                // 0..bw-ww keeps the box inside; e.g. with bw=1000, ww=300, l=650
                                // and dx=100, l becomes 700 and rr 1000.
                                l = (l + dx).coerceIn(0f, bw - ww)
                                t = (t + dy).coerceIn(0f, bh - hh)
                                rr = l + ww
                                b = t + hh
                            }
                        }
                        val ar = aspectState.value
                        // A fixed aspect ratio only constrains corner drags.
                        if (ar != null && handle != "move" && handle != "") {
                            // This is the height implied by the current width and ratio, e.g.
                            // width 400 with ar 2 gives 200; top handles move t, bottom handles
                            // move b.
                            val ww = (rr - l) / ar
                            // If t would go above 0, it is pinned there and the width is rebuilt
                            // as b*ar from the fixed side, e.g. b=150 with ar 2 gives 300.
                            if (handle.contains("t")) { t = b - ww; if (t < 0f) { t = 0f; val wAfter = b * ar; if (handle.contains("l")) l = rr - wAfter else rr = l + wAfter } }
                            else { b = t + ww; if (b > bh) { b = bh; val wAfter = (bh - t) * ar; if (handle.contains("l")) l = rr - wAfter else rr = l + wAfter } }
                        }
                        cropState.value = Rect(l, t, rr, b)
                    },
                )
            }
            else -> detectTransformGestures { _, pan, zoom, rotZ ->
                if (selectedState.value != null) {
                    // Size is multiplied by zoom and clamped to 10..max(bw, bh), e.g. 100 at zoom
                    // 1.5 becomes 150, and rotZ is added to rot.
                    updateSel(items, selectedState) {
                        it.copy(
                            cx = it.cx + pan.x / scale,
                            cy = it.cy + pan.y / scale,
                            size = (it.size * zoom).coerceIn(10f, maxOf(bw, bh)),
                            `rot` = it.`rot` + rotZ,
                        )
                    }
                }
            }
        }
    }
}
