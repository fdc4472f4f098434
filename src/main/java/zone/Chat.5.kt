/*
 * Builds the chat's lazy-list content and a pinned-message banner. chatListContent walks messages
 * from the last index to the first. For each one it emits the message item, with grouping flags
 * taken from its neighbours, and a day header when that message starts a new day. A typing bubble
 * comes first when requested. The banner writes the tapped message's id into the shared selectedId
 * state, and the two small helpers read and write a Boolean state.
 */
package zone

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

@Composable
private fun pinnedBanner(message: Message, selectedId: MutableState<String>, theme: ChatTheme, pinned: List<Message>) {
    // Tapping anywhere in the row stores message.id in selectedId.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable { selectedId.value = message.id }
            .padding(horizontal = 14.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Filled.PushPin, null, tint = theme.accent, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The count suffix appears only when more than one message is pinned. With three
            // pinned the label reads the translated text plus " (3)", and with one it has no
            // suffix.
            Text(
                tr("pinned_msg") + (if (pinned.size > 1) " (" + pinned.size.toString() + ")" else ""),
                color=theme.accent, fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelMedium,
            )
            // The preview is held to one ellipsized line.
            Text(
                previewOf(message), style = MaterialTheme.typography.bodySmall,
                maxLines = 1, overflow = TextOverflow.Ellipsis
            )
        }
    }
}

private fun isTypingVisible(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setTypingVisible(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/** LazyColumn items: typing bubble, messages in reverse order, day separators. */
fun LazyListScope.chatListContent(
    showTypingIndicator: Boolean,
    messages: List<Message>,
    theme: ChatTheme,
    selectedId: MutableState<String>,
    myUid: String,
    usernameCache: Map<String, Boolean>,
    scope: CoroutineScope,
    chatId: String,
    pinnedBanner: Message,
    multiSelectMode: Boolean,
    selectedIds: State<Boolean>,
    swipedReplyTo: MutableState<Boolean>,
    showEmojiPicker: MutableState<Boolean>,
    reactionPickerId: MutableState<Boolean>,
    customEmojiPicker: MutableState<Boolean>,
    overflowId: MutableState<Boolean>,
    forwardPickerId: MutableState<Boolean>,
) {
    if (showTypingIndicator) {
        // The fixed "typing" key keeps the bubble apart from message-id keys.
        item(key = "typing") { TypingBubble(theme) }
    }
    // Items are emitted in reverse list order. Here previous means index i - 1 and next means i +
    // 1 in the original list.
    for (i in messages.indices.reversed()) {
        val message = messages[i]
        val previous = messages.getOrNull(i - 1)
        val next = messages.getOrNull(i + 1)
        // Plain messages from the same sender within three minutes on the same day are grouped.
        val groupedBefore = previous != null &&
            previous.uid == message.uid &&
            previous.kind.isBlank() &&
            (message.createdAt - previous.createdAt) < 3 * 60 * 1000L &&
            sameDay(previous.createdAt, message.createdAt)
        // This applies the same test toward the following message. The gap must be strictly under
        // 180000 ms: timestamps 1000 and 121000 group, but messages exactly three minutes apart do
        // not. Only the neighbour's kind is checked, not this message's.
        val groupedAfter = next != null &&
            next.uid == message.uid &&
            next.kind.isBlank() &&
            (next.createdAt - message.createdAt) < 3 * 60 * 1000L &&
            sameDay(next.createdAt, message.createdAt)

        // Lazy-list keys must be unique, so message ids must not repeat. The "d" prefix keeps the
        // header key distinct from this one.
        item(key = message.id) {
            messageItem(
                message,
                theme, selectedId, myUid, groupedBefore, groupedAfter, usernameCache, scope, chatId, pinnedBanner, multiSelectMode,
                selectedIds, swipedReplyTo, showEmojiPicker, reactionPickerId, customEmojiPicker, overflowId, forwardPickerId,
            )
        }
        // Index 0 always gets a header. Because the loop runs backward, each header is emitted
        // after every message of its day.
        val showDayHeader = previous == null || !sameDay(previous.createdAt, message.createdAt)
        if (showDayHeader) {
            item(key = "d" + message.id) {
                dayHeaderItem(message, theme)
            }
        }
    }
}
