/*
 * Composables for the chat input's temporary states: an active voice recording, editing an
 * existing message, and replying to one. The caller owns each state as a MutableState holder and
 * passes it in. The close and cancel buttons clear these holders through small private setters,
 * and Compose redraws whatever reads them. The two banners share the same row layout and padding,
 * so they line up when shown above the input.
 */
package zone

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

// -- voice recording ---------------------------------------------------------

@Composable
internal fun RecordingPanel(recorder: VoiceRecorder, recording: MutableState<Boolean>, onSend: () -> Unit) {
    // Reads the recorder's start value once per composition and passes it to RecordingBar as
    // startedAt.
    val nowClock = recorder.startedAt
    // Cancel discards the recording before clearing the recording flag; send is the chat's.
    RecordingBar(
        startedAt = nowClock,
        onCancel = { recorder.cancel(); setRecording(recording, false) },
        onSend = onSend,
    )
}

/**
 * Each setter only writes its holder's value. Writing to a Compose MutableState makes its readers
 * recompose, so the banners are hidden by whatever reads these holders.
 */
private fun setRecording(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun setEditingMessage(state: MutableState<Message?>, value: Message?) { state.value = value }

private fun setDraft(state: MutableState<String>, value: String) { state.value = value }

private fun setReplyingTo(state: MutableState<Message?>, value: Message?) { state.value = value }

@Composable
internal fun EditingBanner(theme: ChatTheme, editing: MutableState<Message?>, draft: MutableState<String>) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 14.dp, end = 4.dp, top = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Filled.Edit, null, Modifier.size(18.dp), tint = theme.accent)
        Spacer(Modifier.width(8.dp))
        Text(tr("editing_msg"), Modifier.weight(1f), color = theme.accent, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold)
        // Cancelling an edit clears the edited message and also empties the draft, so no draft
        // text remains after the edit is abandoned.
        IconButton(onClick = { setEditingMessage(editing, null); setDraft(draft, "") }) {
            Icon(Icons.Rounded.Close, null, modifier = Modifier.size(16.dp))
        }
    }
}

@Composable
internal fun ReplyBanner(theme: ChatTheme, r: Message, peerName: String, replyingTo: MutableState<Message?>) {
    // The label is the "you" string when the quoted message's uid equals Repo.uid; otherwise it is
    // the peer's name.
    val name = if (r.uid == Repo.uid) tr("you") else peerName
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 14.dp, end = 4.dp, top = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A thin accent bar, 3dp wide and 36dp tall, marks the quoted message.
        Box(Modifier.width(3.dp).height(36.dp).background(theme.accent, RoundedCornerShape(2.dp)))
        Spacer(Modifier.width(8.dp))
        Column(Modifier.weight(1f)) {
            Text(tr("replying_to") + " " + name, color = theme.accent, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold)
            // The preview is limited to one line, and longer text is cut off with an ellipsis.
            Text(previewOf(r), maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
        }
        // Closing the reply clears only replyingTo and leaves the draft as it is, unlike the
        // editing banner.
        IconButton(onClick = { setReplyingTo(replyingTo, null) }) {
            Icon(Icons.Rounded.Close, null, modifier = Modifier.size(16.dp))
        }
    }
}
