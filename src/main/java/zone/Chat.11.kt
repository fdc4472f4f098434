package zone

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun AnimatedVisibilityScope.ChatInfoPanel(theme: ChatTheme, nav: ChatNav, threadId: String, profileId: String, title: String, isGroup: Boolean, scope: CoroutineScope, context: Context, profileState: State<Profile?>, threadState: State<Thread?>, messagesState: State<List<Message>?>, pendingState: MutableState<Boolean?>, lastSeenState: MutableLongState, sending: MutableState<Boolean>, sendFlag: MutableState<Boolean>, dialogOpen: MutableState<Boolean>, profileOpen: MutableState<Boolean>, emojiOpen: MutableState<Boolean>, muteOpen: MutableState<Boolean>, rateOpen: MutableState<Boolean>, menuOpen: MutableState<Boolean>, pinOpen: MutableState<Boolean>, stickerOpen: MutableState<Boolean>, selectedId: MutableState<String?>) {
    val presence = profileState.value?.let { presenceLabel(it, lastSeenState.longValue) }
    // Pending is false whenever the thread has not loaded, even if pendingState holds true.
    val pending = threadState.value?.let { pendingState.value } ?: false
    val msgs = messagesState.value ?: emptyList()
    // With no thread the cutoff is 0, so every message with a positive createdAt stays visible.
    val cleared = threadState.value?.myCleared ?: 0L
    // only messages newer than this user's last clear of the chat
    val visible = msgs.filter { it.createdAt > cleared }
    // A missing or blank quick code falls back to the default code before conversion.
    val quick = emojiOfCode(threadState.value?.quick?.takeIf { it.isNotBlank() } ?: "1f44d")
    // 0 when the thread is absent.
    val muteUntil = threadState.value?.myMuteUntil ?: 0L
    val pinned = threadState.value?.pinned ?: emptyList()
    // Unkeyed remember blocks keep the state objects from the first composition. Keyed ones are
    // rebuilt when their keys change.
    ChatInfoScreen(profile = profileState.value, title = title, presence = presence, pending = pending, messages = visible, isGroup = isGroup, emoji = theme.emoji, quick = quick, onInfo = remember { { dialogOpen.value = false } }, onProfile = remember(nav, profileId) { { dialogOpen.value = false; nav.openProfile(profileId) } }, onGallery = remember { { profileOpen.value = true } }, onEmoji = remember { { emojiOpen.value = true } }, onMute = remember { { muteOpen.value = true } }, onRate = remember(scope, profileState, threadId, profileId, context) {
        {
            // The dialog closes before the rate request is sent.
            dialogOpen.value = false
            send(scope, sending, threadId, profileId, context, profileState, sendFlag, rate = "rate_request")
        }
    }, onRatings = remember { { rateOpen.value = true } }, onClear = remember(scope, profileId) {
        {
            scope.launch {
                openChatEffect(profileId)
            }
        }
    }, onBlock = remember { { menuOpen.value = true } }, onStickers = remember { { stickerOpen.value = true } }, onQuote = remember { { m: Message -> dialogOpen.value = false; selectedId.value = m.id } }, muteUntil = muteUntil, onPins = remember { { pinOpen.value = true } }, onPinMiniChat = remember(scope, threadId, context) { { scope.launch { openChatEffectWithContext(threadId, context) } } }, pinned = pinned)
}

/**
 * Branch order sets precedence. A view-once message always shows the lock label. A shared post
 * wins only without text. Text beats sticker, voice and image. A message with none of these gives
 * an empty string.
 */
private fun previewOf(m: Message): String = when {
    m.once -> "🔒📷 ${tr("once_photo")}"
    m.post.isNotBlank() && m.text.isBlank() -> "📎 ${tr("shared_post")}"
    m.text.isNotBlank() -> m.text
    m.sticker.isNotBlank() -> "🙂 ${tr("sticker")}"
    m.audio.isNotBlank() -> "🎤 ${tr("voice")}"
    m.image.isNotBlank() -> "📷 ${tr("photo")}"
    else -> ""
}

@Composable
private fun SystemPill(text: String, theme: ChatTheme) {
    Box(Modifier.fillMaxWidth().padding(vertical = 8.dp), contentAlignment = Alignment.Center) {
        Text(text, color = if (theme.dark) Color.White else Color(0xFF3A3A3A), style = MaterialTheme.typography.labelMedium, textAlign = TextAlign.Center, modifier = Modifier.clip(RoundedCornerShape(50)).background(if (theme.dark) Color(0x44FFFFFF) else Color(0xB3FFFFFF)).padding(horizontal = 12.dp, vertical = 5.dp))
    }
}
