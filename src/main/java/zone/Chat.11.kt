/*
 * Derives what the chat-info page shows from a chat thread and its messages, builds one-line
 * message previews, and draws centered pill labels for system notices. ChatInfoPanel replaces
 * missing thread fields with fallbacks (zero times, the default quick code, no pins), so the page
 * still renders without a thread.
 */
package zone

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

// The chat-info page over the chat: what ChatInfoScreen shows, worked out from the thread (my clear
// marker, quick emoji, mute, pins) and the other member's presence.
@Composable
fun AnimatedVisibilityScope.ChatInfoPanel(theme: ChatTheme, nav: ChatNav, profileId: String, title: String, profile: Profile?,
    thread: Thread?, messages: List<Message>?, now: Long, iBlocked: Boolean, onClose: () -> Unit, onTheme: () -> Unit,
    onNick: () -> Unit, onQuick: () -> Unit, onAskRating: () -> Unit, onRate: () -> Unit, onBlock: () -> Unit, onReport: () -> Unit, onDelete: () -> Unit,
    onQuote: (Message) -> Unit, onMute: () -> Unit, onUnmute: () -> Unit) {
    val presence = profile?.let { presenceLabel(it, now) }
    val msgs = messages ?: emptyList()
    // A missing thread or clear time counts as 0, so every message with a positive createdAt stays
    // visible.
    val cleared = thread?.myCleared ?: 0L
    // only messages newer than this user's last clear of the chat
    val visible = msgs.filter { it.createdAt > cleared }
    val quick = emojiOfCode(thread?.quick?.takeIf { it.isNotBlank() } ?: QUICK_DEFAULT)
    val muteUntil = thread?.myMuteUntil ?: 0L
    val pinned = thread?.pinned ?: emptyList()
    // onProfile, onAskRating and onJump call onClose first, so the page is dismissed before
    // navigating, asking for a rating, or jumping to the tapped message.
    ChatInfoScreen(profile = profile, shownName = title, presence = presence, hasThread = thread != null, messages = visible,
        iBlocked = iBlocked, themeEmoji = theme.emoji, quickEmoji = quick, onClose = onClose,
        onProfile = { onClose(); nav.openProfile(profileId) }, onTheme = onTheme, onNick = onNick, onQuick = onQuick,
        onAskRating = { onClose(); onAskRating() }, onRate = onRate, onBlock = onBlock, onReport = onReport, onDelete = onDelete,
        onJump = { m -> onClose(); onQuote(m) }, muteUntil = muteUntil, onMute = onMute, onUnmute = onUnmute, pinned = pinned)
}

/**
 * Check order sets priority: a once-view photo wins over everything, a shared post counts only
 * without text, then text, sticker, voice and photo; a message with text and an image previews as
 * its text, and one with none yields "".
 */
internal fun previewOf(m: Message): String = when {
    m.once -> "🔒📷 ${tr("once_photo")}"
    m.post.isNotBlank() && m.text.isBlank() -> "📎 ${tr("shared_post")}"
    m.text.isNotBlank() -> m.text
    m.sticker.isNotBlank() -> "🙂 ${tr("sticker")}"
    m.audio.isNotBlank() -> "🎤 ${tr("voice")}"
    m.image.isNotBlank() -> "📷 ${tr("photo")}"
    else -> ""
}

@Composable
internal fun SystemPill(text: String, theme: ChatTheme) {
    Box(Modifier.fillMaxWidth().padding(vertical = 8.dp), contentAlignment = Alignment.Center) {
        // Text color and backdrop switch on theme.dark; RoundedCornerShape(50) means 50 percent
        // corners, giving fully round pill ends.
        Text(text, color = if (theme.dark) Color.White else Color(0xFF3A3A3A), style = MaterialTheme.typography.labelMedium, textAlign = TextAlign.Center, modifier = Modifier.clip(RoundedCornerShape(50)).background(if (theme.dark) Color(0x44FFFFFF) else Color(0xB3FFFFFF)).padding(horizontal = 12.dp, vertical = 5.dp))
    }
}
