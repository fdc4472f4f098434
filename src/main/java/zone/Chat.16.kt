/*
 * Draws a fixed-width chat card for a post shared in a conversation. It observes the post from
 * Repo and shows a placeholder until the post arrives. A timed effect switches that placeholder to
 * an unavailable message. A tap passes the id and the live post state to openSharedPost, and a
 * long press calls onLong. Once the post is loaded, the author's profile is fetched separately so
 * its avatar can replace the one stored on the post.
 */
package zone

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** يضغطها لفتح المنشور */
@Composable
internal fun SharedPostCard(postId: String, mine: Boolean, theme: ChatTheme, onLong: () -> Unit) {
    val nav = LocalChatNav.current
    // runCatching keeps a failing flow from crashing the composition, so the value stays at its
    // last emission or null. Keying on postId restarts collection when the card is reused for
    // another post.
    val postState = produceState<Post?>(null, postId) { runCatching { Repo.post(postId).collect { value = it } } }
    val post by postState
    // لا نخفي البطاقة أبداً: طالما لا يوجد فتح مؤكد نعرض «جاري التحميل»،
    // وإن لم يصل خلال مهلة نعرض «غير متاح»
    var missing by remember(postId) { mutableStateOf(false) }
    LaunchedEffect(postId) {
        kotlinx.coroutines.delay(6000)
        // post is read once, after the delay, and missing is never set back to false. That is
        // harmless, because missing only affects the null branch, and a late post still renders
        // normally.
        if (post == null) missing = true
    }
    val txt = if (mine) theme.mineText else theme.otherText
    Column(
        Modifier
            .width(240.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(if (mine) Color(0x26FFFFFF) else Color(0x0F000000))
            .combinedClickable(onClick = { openSharedPost(nav, postId, postState) }, onLongClick = onLong)
    ) {
        // A local copy gives a smart cast that the delegated property cannot.
        val p = post
        if (p == null) {
            val msg = if (missing) tr("post_unavailable") else tr("loading")
            Text("📎 $msg", Modifier.padding(12.dp), color = txt.copy(alpha = 0.8f), fontSize = 14.sp)
        } else {
            // رأس بطاقة: صورة الكاتب + اسمه
            Row(Modifier.padding(horizontal = 10.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                // Keyed on p.uid, so the profile is reloaded only when the author changes. It
                // stays null until Repo.author returns.
                val author = produceState<Profile?>(null, p.uid) { value = Repo.author(p.uid) }.value
                // A null or blank profile avatar falls back to the avatar stored on the post.
                val av = author?.avatar?.takeIf { it.isNotBlank() } ?: p.authorAvatar
                Avatar(p.authorName, av, 26.dp)
                Spacer(Modifier.width(8.dp))
                Text(p.authorName.ifBlank { "لاعب" }, color = txt, fontSize = 14.sp,
                    fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
                    maxLines = 1, overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis)
            }
            // صورة المنشور المصغّرة (إن وُجدت)
            p.images.firstOrNull()?.let {
                // Only the first image is shown, cropped to fill a 170dp-high strip.
                NetImage(it, Modifier.fillMaxWidth().height(170.dp), ContentScale.Crop, animate = true)
            }
            // نص المنشور المختصر
            if (p.text.isNotBlank()) {
                Text(p.text, Modifier.padding(horizontal = 10.dp, vertical = 8.dp), color = txt,
                    fontSize = 14.sp, maxLines = 3, overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis)
            }
            // This is a label only, because the whole column already handles the click.
            Text("${tr("view_post")} ›", Modifier.padding(start = 10.dp, end = 10.dp, bottom = 8.dp),
                color = txt.copy(alpha = 0.75f), fontSize = 12.sp,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Bold)
        }
    }
}
