/*
 * Provides the in-app stickers as string ids mapped to local drawable resources, the list of chat
 * themes with lookups by id, and the animated chat background. ChatBackground turns one phase
 * value (0 to 1 over 12 seconds, or a fixed 0.3 when not animating) into a full-size Canvas. It
 * then sends that phase to a drawing routine chosen by theme id. Each routine first fills a
 * vertical gradient, then places its shapes using only the phase and the loop index. No state is
 * kept between frames, so every frame is recomputed from scratch.
 */
package zone

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import kotlin.math.PI
import top.haider.hayzone.R

/**
 * ستايكرز داخل-التطبيق — تُحمَّل من الموارد المحلية، لا من أي خادم.
 */
val STICKERS: List<Pair<String, Int>> = listOf(
    "hi" to R.drawable.stk_hi, "thanks" to R.drawable.stk_thanks, "ok" to R.drawable.stk_ok,
    "lol" to R.drawable.stk_lol, "sad" to R.drawable.stk_sad, "wait" to R.drawable.stk_wait,
    "onway" to R.drawable.stk_onway, "done" to R.drawable.stk_done, "love" to R.drawable.stk_love,
    "morning" to R.drawable.stk_morning, "night" to R.drawable.stk_night, "wow" to R.drawable.stk_wow,
    "come" to R.drawable.stk_come, "congrats" to R.drawable.stk_congrats, "sorry" to R.drawable.stk_sorry,
    "trade" to R.drawable.stk_trade,
)

/**
 * Returns null when no sticker has this id. The list is searched in order, and the first match
 * wins.
 */
fun stickerRes(id: String): Int? = STICKERS.find { it.first == id }?.second

// خلفيات محادثة ضمن فكرة “المزرعة” — ألوان ناعمة + رموز متحركة (ChatTheme: ChatTheme.kt).
val CHAT_THEMES: List<ChatTheme> = listOf(
    ChatTheme("classic", "الكلاسيكي", "Classic", "⚪",
        listOf(Color(0xFF3A7D44)), Color.White, Color(0xFFEDEFEA), Color(0xFF1B1F1B), Color(0xFF3A7D44)),
    ChatTheme("wheat", "حقل القمح", "Wheat field", "🌾",
        listOf(Color(0xFFE0A800), Color(0xFFF2C14E)), Color(0xFF3A2A00), Color(0xFFFFFDF5), Color(0xFF3A2A00), Color(0xFFC99A06)),
    ChatTheme("barn", "الحظيرة الحمرة", "Red barn", "🏠",
        listOf(Color(0xFFC62828), Color(0xFFE53935)), Color.White, Color(0xFFFFF8F0), Color(0xFF3B1A12), Color(0xFFC62828)),
    ChatTheme("orchard", "البستان", "Orchard", "🍎",
        listOf(Color(0xFF2E9E4F), Color(0xFF66BB6A)), Color.White, Color(0xFFFFFFFF), Color(0xFF1B3A22), Color(0xFF2E9E4F)),
    ChatTheme("sunset", "غروب المزرعة", "Farm sunset", "🌅",
        listOf(Color(0xFFFF6A4D), Color(0xFFFF9F43)), Color.White, Color(0xFFFFF5EE), Color(0xFF40210F), Color(0xFFFF6A4D)),
    ChatTheme("night", "ليل المزرعة", "Farm night", "🌙",
        listOf(Color(0xFF5C6BC0), Color(0xFF8E44D9)), Color.White, Color(0xFF263056), Color(0xFFEDEFFF), Color(0xFFB39DDB), true),
    ChatTheme("lake", "البحيرة", "The lake", "🎣",
        listOf(Color(0xFF1D7FE0), Color(0xFF12C2B9)), Color.White, Color(0xFFFFFFFF), Color(0xFF0D2B45), Color(0xFF1D7FE0)),
    ChatTheme("bakery", "المخبز", "Bakery", "🧁",
        listOf(Color(0xFFE0457B), Color(0xFFF48FB1)), Color.White, Color(0xFFFFFFFF), Color(0xFF4A1830), Color(0xFFE0457B)),
)

/**
 * Never returns null: an unknown id falls back to the first entry, "classic".
 */
fun chatTheme(id: String): ChatTheme = CHAT_THEMES.find { it.id == id } ?: CHAT_THEMES.first()

/**
 * One full turn in radians as a Float, so sin(TAU * p) completes exactly one cycle as p goes from
 * 0 to 1.
 */
private val TAU = 2f * PI.toFloat()

/** يرسم خلفية المحادثة المتحركة (Canvas خفيف). */
@Composable
fun ChatBackground(theme: ChatTheme, modifier: Modifier = Modifier, animate: Boolean = true) {
    // Both branches yield a State holding a Float. Reading t.value inside the Canvas lambda means
    // each frame picks up the current phase.
    val t = if (animate) {
        rememberInfiniteTransition(label = "bg")
            .animateFloat(0f, 1f, infiniteRepeatable(tween(12000, easing = LinearEasing)), label = "t")
    } else remember { mutableFloatStateOf(0.3f) }
    // Read here rather than inside the Canvas, because colorScheme is read from the composition
    // and the draw lambda is not composable.
    val base = MaterialTheme.colorScheme.background
    Canvas(modifier.fillMaxSize()) {
        // Any id not listed, including "classic" and unknown ids, ends up in the else branch.
        when (theme.id) {
            "wheat" -> wheat(t.value)
            "barn" -> barn(t.value)
            "orchard" -> orchard(t.value)
            "sunset" -> sunset(t.value)
            "night" -> night(t.value)
            "lake" -> lake(t.value)
            "bakery" -> bakery(t.value)
            else -> drawRect(base) // كلاسيكي = نفس خلفية الثيم
        }
    }
}

private fun DrawScope.vgrad(c: List<Color>) {
    drawRect(Brush.verticalGradient(c))
}

private fun DrawScope.wheat(p: Float) {
    vgrad(listOf(Color(0xFFFFF8E1), Color(0xFFFFECB3), Color(0xFFFFE082)))
    val w = size.width; val h = size.height
    repeat(26) { i ->
        val seed = i.toFloat()
        // Places each of the 26 stalks at the centre of its slot; stalk 0 sits at w * 0.5 / 26.
        val x = w * (0.5f + seed) / 26f
        // Each stalk's phase is shifted by 0.6 rad so neighbours sway out of step, by at most 10
        // px.
        val sway = kotlin.math.sin(TAU * p + seed * 0.6f) * 10f
        // Varies stalk heights: i = 1 gives 37, and i = 2 gives 74 % 60 = 14, so stalk tops lie
        // between h - 199 and h - 140.
        val baseY = h - 140f - (i * 37 % 60)
        drawLine(Color(0x55C99A06), Offset(x, h), Offset(x + sway, baseY), strokeWidth = 4f, cap = StrokeCap.Round)
        repeat(4) { k ->
            val yy = baseY + k * 14f - 6f
            // Grains lower down sway less: k = 0 takes the full sway, and k = 3 takes 0.4 of it.
            val xx = x + (1 - k / 5f) * sway
            // Two ovals sit on either side of the stalk line, forming a pair of grains at each of
            // the four levels.
            drawOval(Color(0x66E0A800), Offset(xx - 9f, yy), Size(10f, 16f))
            drawOval(Color(0x66E0A800), Offset(xx + 1f, yy), Size(10f, 16f))
        }
    }
}

private fun DrawScope.barn(p: Float) {
    vgrad(listOf(Color(0xFFFFF3E8), Color(0xFFFBE0D0)))
    val w = size.width; val h = size.height
    val plank = 64f
    var x = 0f
    // Draws faint vertical plank lines every 64 px, starting at the left edge.
    while (x < w) { drawLine(Color(0x14C62828), Offset(x, 0f), Offset(x, h), strokeWidth = 3f); x += plank }
    repeat(10) { i ->
        val y = h * ((p + i * 0.13f) % 1f)
        val sx = (137f * i) % w
        // The radius cycles through 10, 14 and 18 px as i goes through 0, 1, 2.
        drawCircle(Color(0x18C62828), radius = 10f + (i % 3) * 4f, center = Offset(sx, h - y))
    }
}

private fun DrawScope.orchard(p: Float) {
    vgrad(listOf(Color(0xFFF1F8E9), Color(0xFFDCEDC8)))
    val w = size.width; val h = size.height
    repeat(14) { i ->
        val ph = (p + i / 14f) % 1f
        // Each leaf wobbles sideways by up to 30 px, twice per fall.
        val x = (97f * i) % w + kotlin.math.sin(TAU * ph * 2f + i) * 30f
        // As ph goes from 0 to 1, y runs from -30 to h + 30, so each leaf enters and leaves beyond
        // the edges.
        val y = (h + 60f) * ph - 30f
        // Each leaf turns once per fall, plus its own 40-degree offset.
        rotate(degrees = ph * 360f + i * 40f, pivot = Offset(x, y)) {
            // Every third leaf is red and the rest are green. The 18 by 10 oval is centred on (x,
            // y).
            drawOval(if (i % 3 == 0) Color(0x55E53935) else Color(0x5566BB6A), Offset(x - 9f, y - 5f), Size(18f, 10f))
        }
    }
}

private fun DrawScope.sunset(p: Float) {
    vgrad(listOf(Color(0xFFFFE0B2), Color(0xFFFFCC80), Color(0xFFFFAB91)))
    val w = size.width; val h = size.height
    // The sun's radius pulses by up to 6 px once per cycle.
    drawCircle(Color(0x55FFF3E0), radius = w * 0.22f + kotlin.math.sin(TAU * p) * 6f, center = Offset(w * 0.75f, h * 0.22f))
    // The hill outline curves from 82% of the height on the left to 78% on the right, then closes
    // along the bottom edge.
    val path = Path().apply {
        moveTo(0f, h * 0.82f)
        cubicTo(w * 0.25f, h * 0.74f, w * 0.5f, h * 0.88f, w, h * 0.78f)
        lineTo(w, h); lineTo(0f, h); close()
    }
    drawPath(path, Color(0x33BF360C))
}

private fun DrawScope.night(p: Float) {
    vgrad(listOf(Color(0xFF141A33), Color(0xFF1E2550), Color(0xFF2A2F5E)))
    val w = size.width; val h = size.height
    repeat(40) { i ->
        val sx = (173f * i) % w
        val sy = (97f * i) % (h * 0.8f)
        // Alpha ranges from 0.25 to 0.8, with three twinkles per cycle.
        val tw = 0.25f + 0.55f * ((kotlin.math.sin(TAU * p * 3f + i) + 1f) / 2f)
        // Every fifth star is drawn larger.
        drawCircle(Color.White.copy(alpha = tw), if (i % 5 == 0) 2.6f else 1.6f, Offset(sx, sy))
    }
    repeat(8) { i ->
        val a = TAU * p + i
        val fx = (151f * i) % w + kotlin.math.cos(a) * 40f
        // Fireflies stay in a band starting at 60% of the height. Each one circles by 40 px
        // horizontally and 30 px vertically.
        val fy = h * 0.6f + (i * 61f) % (h * 0.35f) + kotlin.math.sin(a * 1.3f) * 30f
        // A faint 9 px glow is drawn first, with a brighter 3 px core on top.
        drawCircle(Color(0x55FFF176), 9f, Offset(fx, fy))
        drawCircle(Color(0xCCFFF59D), 3f, Offset(fx, fy))
    }
}

private fun DrawScope.lake(p: Float) {
    vgrad(listOf(Color(0xFFE1F5FE), Color(0xFFB3E5FC), Color(0xFF81D4FA)))
    val w = size.width; val h = size.height
    repeat(6) { i ->
        val y = h * (0.35f + i * 0.12f)
        val path = Path().apply {
            // The path starts 40 px left of the edge and runs past the right edge, so its ends
            // stay off-screen.
            moveTo(-40f, y)
            var x = -40f
            while (x < w + 40f) {
                // Each 40 px segment is one bump. Its control point sits 8 px above the line, plus
                // or minus 8 px, so it falls between y - 16 and y.
                quadraticTo(x + 20f, y + kotlin.math.sin(TAU * p + i + x / 60f) * 8f - 8f, x + 40f, y)
                x += 40f
            }
        }
        drawPath(path, Color(0x33FFFFFF), style = Stroke(width = 4f, cap = StrokeCap.Round))
    }
}

private fun DrawScope.bakery(p: Float) {
    vgrad(listOf(Color(0xFFFFF0F5), Color(0xFFFCE4EC)))
    val w = size.width; val h = size.height
    val step = 64f
    var y = 20f
    var row = 0
    while (y < h + 40f) {
        // Rows are 32 px apart, and every odd row is shifted by 32 px, which gives a staggered dot
        // grid.
        var x = if (row % 2 == 0) 20f else 52f
        while (x < w) {
            // Dots drift down by up to 64 px, which is two rows, per cycle. Positions wrap modulo
            // h + 40, so dots that pass the bottom reappear at the top.
            drawCircle(Color(0x1FE0457B), radius = 6f, center = Offset(x, (y + (p * 64f)) % (h + 40f)))
            x += step
        }
        y += 32f; row++
    }
}
