/*
 * Handlers for a chat message's menu and for a quick-sticker popup. Every message menu action
 * first sets menuFor to null to close the menu. Edit and reply then only set shared state, while
 * reaction and delete launch a suspend call in the caller's scope. The sticker section closes the
 * popup before sending the picked URL.
 */
package zone

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun chatReactionPicked(
  m: Message,
  scope: CoroutineScope,
  menuFor: MutableState<Message?>,
  channelId: String,
  context: Context,
  emoji: String,
) {
  menuFor.value = null
  // The user's existing reaction is read before launching and passed to toggleReaction as prev.
  val prev = m.reactions[Repo.uid]
  scope.launch {
    toggleReaction(channelId, m, prev, emoji, context)
  }
}

private fun chatQuickDismissed(stickerPickerOpen: MutableState<Boolean>) {
  stickerPickerOpen.value = false
}

@Composable
private fun chatQuickStickersSection(
  scope: CoroutineScope,
  serversState: State<List<Server>?>,
  peerUid: String,
  dmChannelId: String,
  context: Context,
  replyTo: MutableState<Message?>,
  att: MutableState<Message?>,
  stickerPickerOpen: MutableState<Boolean>,
) {
  Column {
    Text(
        tr("quick_sub"),
        style = MaterialTheme.typography.bodySmall,
    )
    Spacer(Modifier.height(8.dp))
    // Only these five values are remember keys; replyTo, att and stickerPickerOpen are not, so the
    // cached lambda keeps the state objects it captured until a key changes.
    val onPickSticker = remember(scope, serversState, peerUid, dmChannelId, context) {
      { url: String ->
        stickerPickerOpen.value = false
        // send() starts its own coroutine; only kind and sticker are given, the rest keep their defaults
        send(scope, replyTo, peerUid, dmChannelId, context, serversState, att, kind = "quick", url = url)
      }
    }
    StickerGrid(width = 320.dp, onPick = onPickSticker)
  }
}

@Composable
private fun chatQuickPopupButton(stickerPickerOpen: MutableState<Boolean>) {
  // No keys, so one lambda bound to the first stickerPickerOpen is reused on every recomposition.
  val onQuickDismiss = remember { { stickerPickerOpen.value = false } }
  TextButton(onClick = onQuickDismiss) { Text(tr("close")) }
}


private fun chatEditClicked(
  m: Message,
  menuFor: MutableState<Message?>,
  editing: MutableState<Message?>,
  input: MutableState<String>,
) {
  menuFor.value = null
  // Setting editing together with input puts the message's current text in the input field for
  // editing.
  editing.value = m
  input.value = m.text
}

private fun chatDeleteClicked(
  scope: CoroutineScope,
  menuFor: MutableState<Message?>,
  channelId: String,
  m: Message,
  context: Context,
) {
  menuFor.value = null
  scope.launch {
    deleteMessage(channelId, m, context)
  }
}

private fun chatReplyClicked(
  m: Message,
  menuFor: MutableState<Message?>,
  replyTo: MutableState<Message?>,
) {
  menuFor.value = null
  // Only marks the reply target; the value stays in replyTo for send() to pick up.
  replyTo.value = m
}
