/*
 * Holds the colour palettes, emoji tables and Compose pieces that decorate a player's name,
 * verified badge, role tag and avatar frame. Palettes are lists of Swatch entries keyed by id, and
 * swatch() resolves a stored id against one palette plus that palette's owner-only additions. The
 * swatch it returns drives UserName, StyledBadge and FramedAvatar. Swatches flagged animated get a
 * sliding gradient from animatedBrush, or one of the looping badge and frame composables near the
 * end, each built on loop(). Owner name effects apply only to profiles with the owner role. Emoji
 * are kept as underscore-joined hex code points, shown as fetched images with a text fallback.
 */
package zone

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Diamond
import androidx.compose.material.icons.filled.Eco
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.GppGood
import androidx.compose.material.icons.filled.Hexagon
import androidx.compose.material.icons.filled.LocalFlorist
import androidx.compose.material.icons.filled.Pets
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material.icons.filled.StarHalf
import androidx.compose.material.icons.filled.Stars
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Uses the same hex code format as STICKER_CODES and is one of its entries.
 */
const val QUICK_DEFAULT = "1f44d"

/**
 * Shorthand for Color(Long), so each literal below is read as a packed ARGB value.
 */
private fun c(hex: Long) = Color(hex)

/**
 * Single-colour swatches; FRAME_SWATCHES takes the first four and BADGE_SWATCHES includes all
 * nine.
 */
val SOLIDS = listOf(
    Swatch("green", listOf(c(0xFF2E9E4F))), Swatch("blue", listOf(c(0xFF1D7FE0))), Swatch("purple", listOf(c(0xFF8E44D9))),
    Swatch("pink", listOf(c(0xFFE0457B))), Swatch("orange", listOf(c(0xFFE67E22))), Swatch("red", listOf(c(0xFFD63A3A))),
    Swatch("gold", listOf(c(0xFFC99A06))), Swatch("teal", listOf(c(0xFF12A39A))), Swatch("brown", listOf(c(0xFF8D5A2B)))
)

/**
 * Multi-colour swatches. FRAME_SWATCHES reads the last entry by position, so moving or appending
 * entries changes which colours its "rainbow" frame gets.
 */
val GRADIENTS = listOf(
    Swatch("sunset", listOf(c(0xFFFF6A4D), c(0xFFFFB13D))),
    Swatch("ocean", listOf(c(0xFF1D7FE0), c(0xFF12C2B9))),
    Swatch("berry", listOf(c(0xFF8E44D9), c(0xFFE0457B))),
    Swatch("farm", listOf(c(0xFF2E9E4F), c(0xFFC99A06))),
    Swatch("fire", listOf(c(0xFFD63A3A), c(0xFFFF9F1C))),
    Swatch("night", listOf(c(0xFF3949AB), c(0xFF8E44D9))),
    Swatch("rainbow", listOf(c(0xFFE0457B), c(0xFFE67E22), c(0xFFC99A06), c(0xFF2E9E4F), c(0xFF1D7FE0)))
)

/**
 * The default list for swatch(), which adds OWNER_NAME to it when looking up ids.
 */
val NAME_SWATCHES = SOLIDS + GRADIENTS
val BADGE_EXTRA = listOf(
    Swatch("navy", listOf(c(0xFF1A3A8F))), Swatch("cyan", listOf(c(0xFF00B4D8))),
    Swatch("mint", listOf(c(0xFF2EC4B6))), Swatch("lime", listOf(c(0xFF7CB518))),
    Swatch("magenta", listOf(c(0xFFC2185B))), Swatch("violet", listOf(c(0xFF5E35B1))),
    Swatch("coral", listOf(c(0xFFFF6F61))), Swatch("silver", listOf(c(0xFF8E9AA6))),
    Swatch("rose", listOf(c(0xFFF06292))), Swatch("amber", listOf(c(0xFFFFB300))),
    Swatch("olive", listOf(c(0xFF6B8E23))), Swatch("sky", listOf(c(0xFF64B5F6)))
)
/**
 * Thirty entries in order: default, the nine solids, black, the twelve extras, then the seven
 * gradients; swatch() adds OWNER_BADGE to this list.
 */
val BADGE_SWATCHES = listOf(Swatch("default", listOf(c(0xFF1D9BF0)))) + SOLIDS +
    listOf(Swatch("black", listOf(c(0xFF222222)))) + BADGE_EXTRA + GRADIENTS
/**
 * Eleven entries: gold, rainbow, the first five gradients and the first four solids. Ids stay
 * unique, so firstOrNull in swatch() finds a single match.
 */
val FRAME_SWATCHES = listOf(
    Swatch("gold", listOf(c(0xFFFFD86B), c(0xFFC99A06), c(0xFFFFE9A8))),
    Swatch("rainbow", GRADIENTS.last().colors)
) + GRADIENTS.take(5) + SOLIDS.take(4)

/**
 * Thirty literal emoji characters, unlike STICKER_CODES, which holds hex codes; codeOfEmoji
 * converts between the two forms.
 */
val STATUS_EMOJIS = listOf(
    "🐓","🐇","🐎","🐕","🐝","🌽","🍓","🍎","🚜","⭐",
    "🌟","👑","🔥","💚","🧡","❤️","😎","🥳","🤩","🎉",
    "🚀","🌈","💯","👋","🤝","💪","😇","👀","🌾","🐔"
)

// ألوان وحركات المالك، معرّفاتها تبدأ بـ x_
val OWNER_NAME = listOf(
    Swatch("x_rainbow", listOf(c(0xFFFF3D7F), c(0xFFFF9F1C), c(0xFFFFE14D), c(0xFF2EE59D), c(0xFF2FA8FF), c(0xFFB14DFF)), true),
    Swatch("x_gold", listOf(c(0xFFB8860B), c(0xFFFFE9A8), c(0xFFDAA520), c(0xFFFFF5CC)), true),
    Swatch("x_fire", listOf(c(0xFFFF2E00), c(0xFFFF9F1C), c(0xFFFFE14D)), true),
    Swatch("x_neon", listOf(c(0xFF00F5FF), c(0xFFFF00E5), c(0xFF00F5FF)), true),
    Swatch("x_aurora", listOf(c(0xFF00C9A7), c(0xFF845EC2), c(0xFF4D8CFF)), true),
    Swatch("x_ice", listOf(c(0xFF7FDBFF), c(0xFFFFFFFF), c(0xFF4DA3FF)), true)
)
/**
 * Reuses OWNER_NAME colours for rainbow and fire. Every entry is flagged animated, so StyledBadge
 * paints it with the sliding gradient.
 */
val OWNER_BADGE = listOf(
    Swatch("x_gold", listOf(c(0xFFFFD700), c(0xFFFFA000), c(0xFFFFF1A8)), true),
    Swatch("x_rainbow", OWNER_NAME[0].colors, true),
    Swatch("x_diamond", listOf(c(0xFF7FDBFF), c(0xFFE0F7FF), c(0xFF4DA3FF)), true),
    Swatch("x_fire", OWNER_NAME[2].colors, true),
    Swatch("x_royal", listOf(c(0xFF6A1B9A), c(0xFFFFD700), c(0xFF6A1B9A)), true)
)
/**
 * FramedAvatar picks the frame style by id prefix. Ids starting with x_pulse, x_orbit, x_double or
 * x_halo get those frames, and x_spin, x_gold, x_fire and x_neon fall through to the rotating
 * ring.
 */
val OWNER_FRAME = listOf(
    Swatch("x_spin", OWNER_NAME[0].colors, true),
    Swatch("x_gold", OWNER_NAME[1].colors, true),
    Swatch("x_fire", OWNER_NAME[2].colors, true),
    Swatch("x_neon", OWNER_NAME[3].colors, true),
    Swatch("x_pulse", OWNER_NAME[1].colors, true),
    Swatch("x_orbit", OWNER_NAME[0].colors, true),
    Swatch("x_pulse_neon", OWNER_NAME[3].colors, true),
    Swatch("x_orbit_aurora", OWNER_NAME[4].colors, true),
    Swatch("x_double", OWNER_NAME[0].colors, true),
    Swatch("x_double_gold", OWNER_NAME[1].colors, true),
    Swatch("x_halo", OWNER_NAME[1].colors, true),
    Swatch("x_halo_neon", OWNER_NAME[3].colors, true)
)

// أشكال رمز الاعتماد الخاصة بالمالك.
val OWNER_SHAPES = listOf("", "crown", "x_official", "x_seal_neon", "x_seal_rainbow", "x_seal_ice", "x_beat", "x_spin")
/**
 * The empty string and any id not mapped in StyledBadge fall to the Verified icon.
 */
val VERIFIED_SHAPES = listOf("", "check", "shieldok", "shield", "star", "stars", "diamond", "heart", "bolt", "flower", "hexagon", "leaf", "trophy", "paw", "sparkle")

/**
 * Returns null for a blank id, so an unset style draws nothing special.
 */
fun swatch(id: String, list: List<Swatch> = NAME_SWATCHES): Swatch? {
    if (id.isBlank()) return null
    // The when compares by list equality. Passing one of the three public palettes adds its
    // owner-only entries; for example, "x_gold" looked up with the default list resolves to
    // OWNER_NAME[1]. Any other list is searched as given.
    val full = when (list) {
        NAME_SWATCHES -> list + OWNER_NAME
        BADGE_SWATCHES -> list + OWNER_BADGE
        FRAME_SWATCHES -> list + OWNER_FRAME
        else -> list
    }
    // With duplicate ids the earlier entry wins; palette entries come before owner entries.
    return full.firstOrNull { it.id == id }
}

// تدرّج متحرّك ينزلق للنقوش المتحرّكة، وإلا فرشاة النقش الثابتة.
@Composable
fun animatedBrush(sw: Swatch, width: Float = 260f): Brush {
    // Returns before the transition is created, so static swatches start no animation.
    if (!sw.animated) return sw.brush
    val t = rememberInfiniteTransition(label = "shine")
    // Each 2600 ms pass, x runs linearly from 0 to twice the width and then restarts.
    val x by t.animateFloat(0f, width * 2f, infiniteRepeatable(tween(2600, easing = LinearEasing), RepeatMode.Restart), label = "x")
    // The first colour is repeated at the end so the band closes on its start colour. With width
    // 260, the gradient spans −260..0 at x = 0 and 260..520 at x = 520; Mirror tiling fills the
    // rest of the area.
    return Brush.linearGradient(sw.colors + sw.colors.first(), start = Offset(x - width, 0f), end = Offset(x, width / 3f), tileMode = TileMode.Mirror)
}

// شكل رمز الاعتماد يتبع لون النقش.
@Composable
fun StyledBadge(size: Dp, sw: Swatch?, shape: String) {
    // Owner seal shapes draw their own graphic and return. SpinBadge and BeatBadge call back with
    // an empty shape, which reaches the default icon below rather than recursing.
    when (shape) {
        "x_official" -> { OfficialSeal(size); return }
        "x_seal_neon" -> { OfficialSeal(size, listOf(Color(0xFF00F5FF), Color(0xFFFF00E5), Color(0xFF7DF9FF), Color(0xFFFF00E5)), Color(0xFF00F5FF)); return }
        "x_seal_rainbow" -> { OfficialSeal(size, OWNER_NAME[0].colors, Color(0xFFFF9F1C)); return }
        "x_seal_ice" -> { OfficialSeal(size, listOf(Color(0xFF7FDBFF), Color.White, Color(0xFF4DA3FF), Color.White), Color(0xFFBFEFFF)); return }
        "x_spin" -> { SpinBadge(size, sw); return }
        "x_beat" -> { BeatBadge(size, sw); return }
    }
    val vec = when (shape) {
        "star" -> Icons.Filled.Star; "stars" -> Icons.Filled.Stars; "heart" -> Icons.Filled.Favorite
        "diamond" -> Icons.Filled.Diamond; "bolt" -> Icons.Filled.Bolt; "shield" -> Icons.Filled.Shield
        "shieldok" -> Icons.Filled.GppGood; "flower" -> Icons.Filled.LocalFlorist; "hexagon" -> Icons.Filled.Hexagon
        "leaf" -> Icons.Filled.Eco; "trophy" -> Icons.Filled.EmojiEvents; "paw" -> Icons.Filled.Pets
        "sparkle" -> Icons.Filled.AutoAwesome; "crown" -> Icons.Filled.WorkspacePremium
        "check" -> Icons.Filled.CheckCircle
        else -> Icons.Filled.Verified
    }
    // A null swatch, or a single static colour, is drawn as a plain tint: the swatch's main
    // colour, or BADGE_DEFAULT when there is no swatch.
    if (sw == null || (sw.colors.size == 1 && !sw.animated)) {
        Icon(vec, tr("verified_badge"), Modifier.size(size), tint = sw?.main ?: BADGE_DEFAULT); return
    }
    // The gradient width scales with the icon, so a 15 dp badge uses 45f.
    val brush = animatedBrush(sw, size.value * 3f)
    // Alpha 0.99f forces an offscreen layer, so SrcAtop blends only against the icon's own pixels
    // rather than the content behind it.
    Icon(
        vec, tr("verified_badge"),
        Modifier.size(size)
            .graphicsLayer(alpha = 0.99f)
            .drawWithCache { onDrawWithContent {
                // The icon must be drawn first; SrcAtop then paints the gradient only where the
                // icon is already opaque.
                drawContent()
                // أيقونة المواد تُرسم كقناع ألفا ثم تُكسى بالتدرّج المتحرّك إن وُجد.
                drawRect(brush, blendMode = BlendMode.SrcAtop)
            } }
    )
}

// شارة المنصب.
@Composable
fun RoleTag(p: Profile?, modifier: Modifier = Modifier) {
    // With no profile or no role, nothing is drawn.
    val role = p?.role ?: return
    when (role) {
        "owner" -> {
            // An owner whose roleTag is neither "official" nor "owner" gets no tag.
            when (p.roleTag) {
                "official" -> OfficialTag(modifier)
                "owner" -> {
                    // Uses the same animated gold brush as OfficialTag, at width 200f.
                    Box(modifier.clip(RoundedCornerShape(50)).background(animatedBrush(OWNER_NAME[1], 200f))
                        .padding(horizontal = 10.dp, vertical = 3.dp)) {
                        Text("👑 ${tr("role_owner")}", color = Color(0xFF4A3000), fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
        "mod" -> Box(modifier.clip(RoundedCornerShape(50)).background(Color(0xFF5E35B1)).padding(horizontal = 10.dp, vertical = 3.dp)) { Text("👮 " + t2("مشرف", "Moderator"), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold) }
        "admin" -> {
            // Builds a fresh two-colour swatch on every composition; animatedBrush moves it only
            // if the swatch is flagged animated.
            val g = Swatch("adm", listOf(c(0xFF1D7FE0), c(0xFF12A39A)))
            Box(modifier.clip(RoundedCornerShape(50)).background(animatedBrush(g, 200f)).padding(horizontal = 10.dp, vertical = 3.dp)) { Text("🛡️ ${tr("role_admin")}", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold) }
        }
    }
}

/**
 * Tint for a badge that has no swatch.
 */
val BADGE_DEFAULT = Color(0xFF1D9BF0)
val CROWN_GOLD = Color(0xFFE0A800)

// الاسم بلونه/تدرّجه الخاص + شارة التوثيق + تاج الموثوق + الإيموجي الخاص.
@Composable
fun UserName(p: Profile?, fallback: String = "", modifier: Modifier = Modifier,
             fontSize: TextUnit = TextUnit.Unspecified, weight: FontWeight = FontWeight.Bold,
             badgeSize: Dp = 15.dp, plainVerifiedColor: Boolean = true,
             maxLines: Int = 1) {
    // Collected as state, so the name recomposes when Repo.config emits; the trusted check depends
    // on it.
    val cfg by Repo.config.collectAsState()
    // With no profile, or a null display name, fallback is used; a blank fallback becomes the
    // fixed Arabic placeholder.
    val name = p?.display() ?: fallback.ifBlank { "لاعب" }
    val showBadge = p?.showsBadge() == true
    // Resolved against NAME_SWATCHES plus OWNER_NAME, the default list of swatch().
    val g = p?.let { swatch(it.styleName()) }
    val brush = g?.let { animatedBrush(it) }
    // The owner glow is merged before the colour, so the brush or primary colour layers on top of
    // it.
    val base = nameFxStyle(p, LocalTextStyle.current.merge(TextStyle(fontSize = fontSize, fontWeight = weight)))
    // A name swatch takes priority over the primary colour that verified names get when
    // plainVerifiedColor is set.
    val styled = when {
        brush != null -> base.merge(TextStyle(brush = brush))
        showBadge && plainVerifiedColor -> base.merge(TextStyle(color = MaterialTheme.colorScheme.primary))
        else -> base
    }
    androidx.compose.foundation.layout.Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        // weight(1f, fill = false) lets a long name shrink and ellipsize while the badges keep
        // their width.
        Text(name, Modifier.weight(1f, fill = false).sparkleFx(p), style = styled, maxLines = maxLines, overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis)
        if (showBadge) {
            androidx.compose.foundation.layout.Spacer(Modifier.width(4.dp))
            // showBadge is true only when p is non-null, so p!! does not throw here. The badge
            // colour comes from BADGE_SWATCHES plus OWNER_BADGE.
            StyledBadge(badgeSize, swatch(p!!.styleBadge(), BADGE_SWATCHES), p.styleShape())
        }
        if (p?.trusted(cfg) == true) {
            androidx.compose.foundation.layout.Spacer(Modifier.width(3.dp))
            TrustedCrown(badgeSize)
        }
        val emo = p?.styleEmoji() ?: ""
        if (emo.isNotBlank()) {
            androidx.compose.foundation.layout.Spacer(Modifier.width(4.dp))
            // The stored emoji is turned back into its hex code and drawn 3 dp larger than the
            // badge, so 18 dp at the default size.
            AnimatedEmoji(codeOfEmoji(emo), badgeSize + 3.dp)
        }
    }
}

// علامة الموثوق.
@Composable
fun TrustedCrown(size: Dp = 15.dp) {
    // The size is scaled to text, so 15 dp gives 13.5 sp.
    Text("👑", Modifier.padding(bottom = 1.dp), fontSize = (size.value * 0.9f).sp)
}

// الإطار حول أيقونة الملف: أيقونته الأصلية في الوسط مع إطار ملوّن قد يكون متحرّكاً (دوران/نبض).
@Composable
fun FramedAvatar(p: Profile?, name: String, avatar: String, size: Dp, modifier: Modifier = Modifier) {
    // Resolved against FRAME_SWATCHES plus OWNER_FRAME; a null result shows the bare avatar.
    val f = p?.let { swatch(it.styleFrame(), FRAME_SWATCHES) }
    when {
        f == null -> Avatar(name, avatar, size, modifier)
        // A static frame is a 3 dp sweep ring with 5 dp padding, so the photo shrinks by 10 dp.
        !f.animated -> Box(modifier.size(size).border(3.dp, Brush.sweepGradient(f.colors + f.colors.first()), CircleShape).padding(5.dp)) {
            Avatar(name, avatar, size - 10.dp)
        }
        // The prefix order matters only as written. For example, "x_pulse_neon" matches here, and
        // "x_halo_neon" matches the halo case.
        f.id.startsWith("x_pulse") -> PulseFrame(f.colors, size) { Avatar(name, avatar, size - 11.dp) }
        f.id.startsWith("x_orbit") -> OrbitFrame(f.colors, size) { Avatar(name, avatar, size - 12.dp) }
        f.id.startsWith("x_double") -> DoubleRingFrame(f.colors, size) { Avatar(name, avatar, size - 14.dp) }
        f.id.startsWith("x_halo") -> HaloFrame(f.colors, size) { Avatar(name, avatar, size - 12.dp) }
        else -> {
            val t = rememberInfiniteTransition(label = "frame")
            // Turns a full 360 degrees every 3000 ms, restarting at zero.
            val deg by t.animateFloat(0f, 360f, infiniteRepeatable(tween(3000, easing = LinearEasing)), label = "deg")
            Box(modifier.size(size), Alignment.Center) {
                // Only the border layer rotates; the avatar stays upright.
                Box(Modifier.matchParentSize().graphicsLayer { rotationZ = deg }
                    .border(3.5.dp, Brush.sweepGradient(f.colors + f.colors.first()), CircleShape))
                Avatar(name, avatar, size - 11.dp)
            }
        }
    }
}

/**
 * Example: 3.5 gives three full stars, a half at position four and an empty fifth. 3.4 gives three
 * full and two empty. Values of 5 or more fill all five.
 */
@Composable
fun StarsRow(value: Double, size: Dp = 16.dp, color: Color = CROWN_GOLD) {
    androidx.compose.foundation.layout.Row {
        for (i in 1..5) {
            val ic = when { value >= i -> Icons.Filled.Star; value >= i - 0.5 -> Icons.Filled.StarHalf; else -> Icons.Filled.StarBorder }
            Icon(ic, null, Modifier.size(size), tint = color)
        }
    }
}

@Composable
fun SwatchDot(s: Swatch, selected: Boolean, size: Dp = 38.dp, onClick: () -> Unit) {
    // The dot shows the swatch's static brush even for animated swatches; a selected dot gets an
    // onSurface ring and a white check.
    Box(Modifier.size(size).clip(CircleShape).background(s.brush)
        .then(if (selected) Modifier.border(3.dp, MaterialTheme.colorScheme.onSurface, CircleShape) else Modifier)
        .clickableNoRipple(onClick), Alignment.Center) {
        if (selected) Icon(Icons.Filled.Verified, null, Modifier.size(size / 2), tint = Color.White)
    }
}

@Composable
fun Modifier.clickableNoRipple(onClick: () -> Unit): Modifier {
    // Remembered so the interaction source survives recomposition; passing a null indication
    // removes the ripple.
    val interaction = remember { androidx.compose.foundation.interaction.MutableInteractionSource() }
    return clickable(interaction, null, onClick = onClick)
}

/**
 * Sixty-five codes; StickerGrid's five columns lay them out in thirteen rows. Multi-part codes
 * join their parts with underscores.
 */
val STICKER_CODES = listOf(
    "1f602", "1f923", "1f605", "1f600", "1f60a", "1f60d", "1f970", "1f618", "1f929", "1f60e",
    "1f973", "1f607", "1f609", "1f60b", "1f914", "1f644", "1f92f", "1f631", "1f62d", "1f622",
    "1f97a", "1f621", "1f92c", "1f634", "1f971", "1f924", "1f92e", "1f911", "1f648", "1f47b",
    "1f4a9", "2764_fe0f", "1f9e1", "1f49a", "1f496", "1f494", "1f525", "1f4af", "1f44d", "1f44f",
    "1f64f", "1f44b", "1f91d", "1f4aa", "270c_fe0f", "1f918", "1f440", "1f389", "1f381", "1f382",
    "1f680", "2708_fe0f", "1f308", "2b50", "1f31f", "1f451", "1f413", "1f407", "1f40e", "1f415",
    "1f41d", "1f33d", "1f353", "1f34e", "1f69c"
)

// تحويل بين الإيموجي ورمزه الست عشري (مثل 1f600، والأجزاء مفصولة بـ _).
fun emojiOfCode(code: String): String = code.split("_").joinToString("") { String(Character.toChars(it.toInt(16))) }
/**
 * Steps by code point rather than by char, so a surrogate pair becomes one hex part. Two code
 * points produce "a_b", the reverse of emojiOfCode.
 */
fun codeOfEmoji(e: String): String {
    val cps = mutableListOf<String>(); var i = 0
    while (i < e.length) { val cp = e.codePointAt(i); cps.add(Integer.toHexString(cp)); i += Character.charCount(cp) }
    return cps.joinToString("_")
}
// رابط صورة الإيموجي من Noto Emoji حسب رمزه.
private fun notoUrl(code: String) = "https://fonts.gstatic.com/s/e/notoemoji/latest/$code/512.webp"
@Composable
fun AnimatedEmoji(code: String, size: Dp, modifier: Modifier = Modifier) {
    // Tries the code as given, then without its variation-selector part. "2764_fe0f" yields two
    // candidates, while "1f44d" yields one after distinct().
    val cands = remember(code) { listOf(code, code.replace("_fe0f", "")).distinct() }
    // Keyed on code, so a new emoji starts again from the first candidate.
    var idx by remember(code) { mutableIntStateOf(0) }
    // Once every URL has failed, the emoji is drawn as text at 80% of the image size.
    if (idx >= cands.size) { Text(emojiOfCode(code), modifier, fontSize = (size.value * 0.8f).sp); return }
    // Each load error advances to the next candidate and recomposes with a new URL.
    coil.compose.AsyncImage(
        model = notoUrl(cands[idx]), contentDescription = emojiOfCode(code),
        modifier = modifier.size(size), onError = { idx++ }
    )
}

// شبكة ملصقات (إيموجيات مرسومة) يختار منها المستخدم.
@Composable
fun StickerGrid(height: Dp = 260.dp, onPick: (String) -> Unit) {
    // Fixed five columns; each cell is square via aspectRatio and calls onPick with the hex code,
    // not the emoji character.
    androidx.compose.foundation.lazy.grid.LazyVerticalGrid(
        androidx.compose.foundation.lazy.grid.GridCells.Fixed(5),
        Modifier.fillMaxWidth().height(height),
        contentPadding = PaddingValues(8.dp)
    ) {
        items(STICKER_CODES.size) { i ->
            val s = STICKER_CODES[i]
            Box(Modifier.padding(4.dp).aspectRatio(1f).clip(RoundedCornerShape(12.dp))
                .clickable { onPick(s) }, Alignment.Center) { AnimatedEmoji(s, 52.dp) }
        }
    }
}

// ---- The owner's own tag, badge motions, animated frames and name effects ----

/** The owner's "official account" tag: a gold pill with the seal. */
@Composable
fun OfficialTag(modifier: Modifier = Modifier) {
    // Shares the gold brush with the owner RoleTag pill, with the seal ahead of the text.
    androidx.compose.foundation.layout.Row(modifier.clip(RoundedCornerShape(50)).background(animatedBrush(OWNER_NAME[1], 200f))
        .padding(horizontal = 10.dp, vertical = 3.dp), verticalAlignment = Alignment.CenterVertically) {
        OfficialSeal(14.dp)
        androidx.compose.foundation.layout.Spacer(Modifier.width(4.dp))
        Text(t2("الحساب الرسمي", "Official account"), color = Color(0xFF4A3000), fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Each call creates its own infinite transition. The value is read during composition, so the
 * caller recomposes on every frame; the label names both the transition and the animation.
 */
@Composable
private fun loop(label: String, from: Float, to: Float, ms: Int, mode: RepeatMode = RepeatMode.Restart): Float {
    val v by rememberInfiniteTransition(label = label).animateFloat(from, to, infiniteRepeatable(tween(ms, easing = LinearEasing), mode), label = label)
    return v
}

/** The verified badge turning about its upright axis. */
@Composable
fun SpinBadge(size: Dp, sw: Swatch?) {
    // rotationY flips the badge about its vertical axis once every 2400 ms.
    val deg = loop("spin", 0f, 360f, 2400)
    // The empty shape draws the default icon, which avoids looping back into SpinBadge.
    Box(Modifier.graphicsLayer { rotationY = deg }) { StyledBadge(size, sw, "") }
}

/** The verified badge beating like a heart. */
@Composable
fun BeatBadge(size: Dp, sw: Swatch?) {
    // Scales from 1 to 1.25 and back, 500 ms each way, so one beat lasts a second.
    val s = loop("beat", 1f, 1.25f, 500, RepeatMode.Reverse)
    Box(Modifier.graphicsLayer { scaleX = s; scaleY = s }) { StyledBadge(size, sw, "") }
}

/**
 * Appending the first colour makes the sweep meet itself at 360 degrees without a seam.
 */
private fun ring(colors: List<Color>) = Brush.sweepGradient(colors + colors.first())

/** A ring that fades and swells. */
@Composable
fun PulseFrame(colors: List<Color>, size: Dp, content: @Composable () -> Unit) {
    val a = loop("pulse", 0.35f, 1f, 900, RepeatMode.Reverse)
    Box(Modifier.size(size), Alignment.Center) {
        // scaleY is read back from the scaleX just set. At a = 0.35 the ring is at 0.961 scale,
        // and at a = 1 it is full size.
        Box(Modifier.matchParentSize().graphicsLayer { alpha = a; scaleX = 0.94f + a * 0.06f; scaleY = scaleX }.border(3.dp, ring(colors), CircleShape))
        content()
    }
}

/** A thin ring with a dot circling it. */
@Composable
fun OrbitFrame(colors: List<Color>, size: Dp, content: @Composable () -> Unit) {
    val deg = loop("orbit", 0f, 360f, 2800)
    Box(Modifier.size(size), Alignment.Center) {
        // The ring is inset 3 dp so the 8 dp dot, centred on the top edge of the rotating layer,
        // sits over the ring.
        Box(Modifier.matchParentSize().padding(3.dp).border(2.dp, ring(colors), CircleShape))
        Box(Modifier.matchParentSize().graphicsLayer { rotationZ = deg }) {
            // The dot uses the first colour and circles once every 2800 ms.
            Box(Modifier.align(Alignment.TopCenter).size(8.dp).clip(CircleShape).background(colors.first()))
        }
        content()
    }
}

/** Two rings turning against each other. */
@Composable
fun DoubleRingFrame(colors: List<Color>, size: Dp, content: @Composable () -> Unit) {
    val deg = loop("double", 0f, 360f, 3600)
    Box(Modifier.size(size), Alignment.Center) {
        // The outer ring turns forward and the inner ring, inset 4 dp, turns by −deg with its
        // colours reversed.
        Box(Modifier.matchParentSize().graphicsLayer { rotationZ = deg }.border(2.dp, ring(colors), CircleShape))
        Box(Modifier.matchParentSize().padding(4.dp).graphicsLayer { rotationZ = -deg }.border(2.dp, ring(colors.reversed()), CircleShape))
        content()
    }
}

/** A soft glow breathing behind the photo. */
@Composable
fun HaloFrame(colors: List<Color>, size: Dp, content: @Composable () -> Unit) {
    val a = loop("halo", 0.4f, 1f, 1400, RepeatMode.Reverse)
    Box(Modifier.size(size), Alignment.Center) {
        Box(Modifier.matchParentSize().graphicsLayer { alpha = a }
            .background(Brush.radialGradient(colors.map { it.copy(alpha = 0.7f) } + Color.Transparent), CircleShape))
        content()
    }
}

/** The owner's name effects (Profile.nameFx): "glow" and "sparkle"; "" is none. */
val NAME_FX = listOf("", "glow", "sparkle")

/**
 * Effects apply only to the owner role; any other profile, or a null one, yields "".
 */
private fun ownerFx(p: Profile?): String = if (p?.isOwnerRole() == true) p.nameFx else ""

/** "glow" lights the name with its own colour. */
fun nameFxStyle(p: Profile?, s: TextStyle): TextStyle =
    if (ownerFx(p) == "glow") s.merge(TextStyle(shadow = Shadow(Color(0xFFFFC107), blurRadius = 14f))) else s

/** "sparkle" twinkles small stars over the name. */
fun Modifier.sparkleFx(p: Profile?): Modifier = if (ownerFx(p) != "sparkle") this else composed {
    val t = loop("sparkle", 0f, 1f, 1600)
    drawBehind {
        for (i in 0 until 5) {
            // Each of the five stars is offset by i/5 in phase and fades through a triangle wave.
            // For t = 0.3 and i = 2, the phase is 0.7, so alpha is 0.6.
            val a = ((t + i / 5f) % 1f).let { if (it < 0.5f) it * 2 else 2 - it * 2 }
            // The radius peaks at 2.5 dp. Positions come from i·37 and i·53 mod 100, so stars sit
            // at x fractions 0, .37, .74, .11, .48 and y fractions 0, .53, .06, .59, .12.
            drawCircle(Color(0xFFFFE14D).copy(alpha = a), 2.5f * density * a,
                Offset(size.width * ((i * 37 % 100) / 100f), size.height * ((i * 53 % 100) / 100f)))
        }
    }
}
