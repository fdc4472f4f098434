/*
 * Renders one chat message as a composable. An outer column fades and scales in for recent
 * messages and holds a draggable bubble area, an optional clock line and a reactions strip.
 * Swiping the bubble horizontally past a threshold calls onReply. The bubble content is chosen
 * from the Message fields: either a sticker with no bubble, or a clipped, themed box that stacks a
 * deleted notice, a story-reply label, a reply preview, audio, a one-time, album or single image,
 * a shared post and linkified text. Two remembered Animatables hold the row's state: drag for the
 * swipe offset and appear for the entrance; everything else is reported through callbacks.
 */
package zone

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Reply
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import kotlin.math.abs

// MessageRow lays out a single chat bubble: drag-to-reply, sticker or media content,
// reply preview, clock and reactions.
@Composable
internal fun MessageRow(
    message: Message,
    mine: Boolean,
    theme: ChatTheme,
    first: Boolean,
    last: Boolean,
    replied: Message?,
    otherName: String,
    onLong: () -> Unit,
    onReply: () -> Unit,
    onImage: (String) -> Unit,
    onReact: (String) -> Unit,
    onOpenOnce: () -> Unit = {},
    onAlbum: (List<String>, Int) -> Unit = { imgs, i -> onImage(imgs.getOrElse(i) { "" }) }
) {
    // Threshold in pixels: 64dp converted with the current density, so at density 2.75 it is 176
    // px. It drives the reply trigger, the icon's alpha and the drag clamp.
    val threshold = with(LocalDensity.current) { 64.dp.toPx() }
    // Horizontal swipe offset in pixels. Zero means the bubble is at rest, and the reply icon is
    // composed only while this is non-zero.
    val drag = remember { Animatable(0f) }
    val scope = rememberCoroutineScope()
    // مؤثرات الدخول للرسائل الحديثة فقط (أقل من 4 ثوانٍ)
    val fresh = remember { System.currentTimeMillis() - message.createdAt < 4000 }
    // Fresh rows start at 0, so the graphicsLayer below draws them invisible and shrunk. Older
    // rows start at 1 and never animate.
    val appear = remember { Animatable(if (fresh) 0f else 1f) }
    // Keyed on Unit, so it runs once when the row enters composition. With a damping ratio of 0.6
    // the spring is underdamped and can briefly overshoot 1 before settling.
    LaunchedEffect(Unit) { if (fresh) appear.animateTo(1f, spring(0.6f, 380f)) }
    // Corners run topStart, topEnd, bottomEnd, bottomStart. Own bubbles keep a tight 6dp
    // bottom-end corner and round the top-end only for the first message of a group. Other bubbles
    // mirror this on the start side.
    val bubbleShape = if (mine)
        RoundedCornerShape(20.dp, if (first) 20.dp else 6.dp, 6.dp, 20.dp)
    else
        RoundedCornerShape(if (first) 20.dp else 6.dp, 20.dp, 20.dp, 6.dp)

    // The first message of a group gets 6dp of top padding instead of 2dp, which separates groups
    // visually.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(top = if (first) 6.dp else 2.dp)
            .graphicsLayer {
                alpha = appear.value
                // Worked values: appear 0 gives scale 0.55 and a 26 px downward shift; appear 0.5
                // gives 0.775 and 13 px; appear 1 gives full size with no shift.
                val s = 0.55f + 0.45f * appear.value
                scaleX = s; scaleY = s
                translationY = (1f - appear.value) * 26f
            },
        horizontalAlignment = if (mine) Alignment.End else Alignment.Start
    ) {
        // Stacks the reply icon under the draggable column on the message's own side, so moving
        // the bubble uncovers the icon.
        Box(contentAlignment = if (mine) Alignment.CenterEnd else Alignment.CenterStart) {
            // أيقونة الرد التي تظهر أثناء السحب
            if (drag.value != 0f) {
                // Alpha is abs(drag)/threshold clamped to 0..1. For example, 88 px of drag with a
                // 176 px threshold gives 0.5, and the icon is fully opaque from the threshold
                // onward.
                Icon(Icons.AutoMirrored.Filled.Reply, null,
                    Modifier.padding(horizontal = 8.dp)
                        .graphicsLayer { alpha = (abs(drag.value) / threshold).coerceIn(0f, 1f) },
                    tint = theme.accent)
            }
            Column(
                Modifier.offset { IntOffset(drag.value.toInt(), 0) }
                    .pointerInput(message.id) {
                        // Because abs is used, either direction counts. Releasing at or beyond 90%
                        // of the threshold (158.4 px of 176) calls onReply, and the bubble always
                        // springs back. A cancelled drag springs back without replying.
                        detectHorizontalDragGestures(
                            onDragEnd = {
                                if (abs(drag.value) >= threshold * 0.9f) onReply()
                                scope.launch { drag.animateTo(0f, spring(stiffness = Spring.StiffnessMedium)) }
                            },
                            onDragCancel = { scope.launch { drag.animateTo(0f) } },
                            onHorizontalDrag = { _, delta ->
                                scope.launch {
                                    // Each delta is damped by 0.6 and the total is clamped to ±1.3
                                    // thresholds (±228.8 px at 176). Every event launches its own
                                    // coroutine, which reads drag.value when it runs.
                                    val next = (drag.value + delta * 0.6f)
                                        .coerceIn(-threshold * 1.3f, threshold * 1.3f)
                                    drag.snapTo(next)
                                }
                            }
                        )
                    },
                horizontalAlignment = if (mine) Alignment.End else Alignment.Start
            ) {
        // Stickers bypass the bubble box, its background and its padding entirely.
        if (message.kind == "sticker") {
            // ملصق/رمز تعبيري: صورة شفافة بلا فقاعة
            val pop = remember { Animatable(if (fresh) 0.3f else 1f) }
            // For fresh stickers, pop starts at 0.3 and uses a 0.4 damping ratio, giving a
            // bouncier pop than the row's entrance.
            LaunchedEffect(Unit) { if (fresh) pop.animateTo(1f, spring(0.4f, 300f)) }
            // Sticker strings starting with "e:" are drawn at 120dp and all others at 140dp. The
            // click handler is empty, so only a long press does anything.
            StickerView(message.sticker, if (message.sticker.startsWith("e:")) 120.dp else 140.dp,
                Modifier.scale(pop.value).combinedClickable(onLongClick = onLong, onClick = {}))
        } else {
        // The bubble is capped at 290dp wide. Own bubbles are painted with a brush and others with
        // a solid color. Tap does nothing; long press calls onLong.
        Box(
            Modifier.widthIn(max = 290.dp).clip(bubbleShape)
                .then(if (mine) Modifier.background(theme.mineBrush) else Modifier.background(theme.other))
                .combinedClickable(onLongClick = onLong, onClick = {}),
            contentAlignment = Alignment.TopStart
        ) {
            // The padding is 0dp when there is no image or audio and no live post, because the
            // text blocks carry their own padding. Otherwise it is 4dp, which insets the media
            // from the clipped corners.
            Column(Modifier.padding(if (message.image.isBlank() && message.audio.isBlank() &&
            (message.post.isBlank() || message.deleted)) 0.dp else 4.dp)) {
                // The deleted notice is drawn at 70% alpha in the side's text color.
                if (message.deleted) {
                    Text("🚫 " + tr("msg_deleted"),
                        Modifier.padding(horizontal = 14.dp, vertical = 9.dp),
                        color = (if (mine) theme.mineText else theme.otherText).copy(alpha = .7f),
                        fontStyle = FontStyle.Italic)
                }
                // علامة "رد على حالة" — تُميّز رسالة الرد على حالة عن المراسلة العادية.
                if (message.kind == "story_reply") {
                    Text("↩ " + tr(if (mine) "you_replied_story" else "replied_story"),
                        Modifier.padding(start = 10.dp, top = 6.dp, end = 10.dp),
                        color = (if (mine) theme.mineText else theme.otherText).copy(alpha = .8f),
                        style = MaterialTheme.typography.labelSmall)
                }
                // The quoted preview appears whenever replyTo is non-blank, even when the replied
                // message itself was not passed in.
                if (message.replyTo.isNotBlank()) {
                    // The label is the localized "you" when the quoted message's sender id equals
                    // Repo.uid; otherwise it is otherName.
                    val who = if (message.replyUid == Repo.uid) tr("you") else otherName
                    Row(
                        Modifier.padding(start = 8.dp, top = 8.dp, end = 8.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(if (mine) Color(0x33FFFFFF) else Color(0x14000000))
                            .padding(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        Box(Modifier.width(3.dp).height(30.dp)
                            .background(if (mine) theme.mineText else theme.accent, RoundedCornerShape(2.dp)))
                        Spacer(Modifier.width(6.dp))
                        Column {
                            Text(who, color = if (mine) theme.mineText else theme.accent,
                                fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
                            // Prefers a preview built from the replied message. When replied is
                            // null it falls back to the replyText stored on this message. The
                            // preview is cut to two lines with an ellipsis.
                            Text(replied?.let { previewOf(it) } ?: message.replyText,
                                color = (if (mine) theme.mineText else theme.otherText).copy(alpha = .8f),
                                maxLines = 2, overflow = TextOverflow.Ellipsis,
                                style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
                // Audio is drawn independently of the image branches below, so a message can show
                // both.
                if (message.audio.isNotBlank()) AudioBubble(message.audio, message.audioMs, mine)
                // Precedence: a one-time view wins over an album, and an album (more than one
                // entry in images) wins over a single image. Deleted messages skip the first two
                // branches.
                if (message.once && !message.deleted) {
                    OnceBubble(mine, message.opened,
                        if (mine) theme.mineText else theme.otherText, onOpenOnce)
                } else if (message.images.size > 1 && !message.deleted) {
                    // The grid reports the tapped index. The default onAlbum turns it into a
                    // single-image call through getOrElse, so an out-of-range index does not
                    // throw.
                    AlbumGrid(message.images, onLong) { onAlbum(message.images, it) }
                } else if (message.image.isNotBlank()) {
                    NetImage(message.image,
                        Modifier.widthIn(max = 260.dp)
                            .heightIn(max = 320.dp).clip(RoundedCornerShape(16.dp))
                            .combinedClickable(onLongClick = onLong) { onImage(message.image) },
                        contentScale = ContentScale.Fit)
                }
                // The shared post card receives onLong, so long-pressing it behaves like
                // long-pressing the bubble.
                if (message.post.isNotBlank() && !message.deleted) {
                    SharedPostCard(message.post, mine, theme, onLong)
                }
                if (message.text.isNotBlank()) {
                    // Own messages draw links in their text color. Others get a link color that
                    // depends on theme.dark.
                    val linkColor = if (mine) theme.mineText else Color(if (theme.dark) 0xFF8AB4FF else 0xFF1565C0)
                    Text(linkify(message.text, if (mine) theme.mineText else theme.otherText, linkColor),
                        modifier = Modifier.padding(horizontal = 14.dp, vertical = 9.dp),
                        fontSize = 15.5.sp, lineHeight = 21.sp)
                }
            }
        }
        }
                // A timestamp appears below the bubble only for the last message of a group or for
                // edited ones. Edited messages get a dot separator and the localized edited label.
                if (last || message.edited) {
                    val clock = clockOf(message.createdAt) +
                        (if (message.edited) " · " + tr("edited") else "")
                    Text(clock, modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                        color = Color(if (theme.dark) 0xB3FFFFFF else 0x99000000),
                        fontSize = 10.sp, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
        // شريط التفاعلات — مُزاح قليلاً للأعلى ليتداخل مع حافة الفقاعة
        if (message.reactions.isNotEmpty()) {
            // Only the map's values are counted; the keys are ignored. For example, values 👍, 👍, ❤
            // give {👍=2, ❤=1}, and each distinct emoji gets one badge.
            val counts = message.reactions.values.groupingBy { it }.eachCount()
            // RoundedCornerShape(50) is a percentage, so the strip is drawn as a pill regardless
            // of its height.
            Row(Modifier
                .offset(y = (-6).dp)
                .padding(horizontal = 10.dp)
                .clip(RoundedCornerShape(50)).background(MaterialTheme.colorScheme.surface)
                .border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(50))
                .padding(horizontal = 6.dp, vertical = 2.dp),
                horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                // A count is shown only above one, as "👍2"; a single reaction shows the bare
                // emoji. Tapping a badge calls onReact with that emoji.
                counts.forEach { (emo, n) ->
                    val badge = if (n > 1) "$emo$n" else emo
                    Text(badge, Modifier.clip(RoundedCornerShape(50)).clickable { onReact(emo) }.padding(horizontal = 2.dp),
                        color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp)
                }
            }
        }
    }
}
