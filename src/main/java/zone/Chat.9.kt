/*
 * Draws a chat input row whose state is all passed in by the caller as State or MutableState, so
 * the row only reads and writes values the caller owns. Text typed into RichInput is written to
 * messageText and can start sendChatMessage on the given scope. Content that RichInput hands back
 * as a uri and mime type goes to uploadAttachment. The attachment button opens a dropdown by
 * setting menuShown.
 */
package zone

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEmotions
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Builds the chat input row: the sticker toggle, the message field, the attachment button and its dropdown menu.
@Composable
private fun chatInputRow(
    token: String,
    scope: CoroutineScope,
    context: Context,
    uploading: State<Boolean>,
    cameraUri: String,
    showStickers: MutableState<Boolean>,
    theme: ChatTheme,
    messageText: MutableState<String>,
    chatWs: MutableState<WebSocket?>,
    inputLocked: Boolean,
    offer: Boolean,
    menuShown: MutableState<Boolean>,
    openCamera: () -> Unit,
    openFilePicker: () -> Unit
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The same flag picks the icon: keyboard while stickers are shown, emoji otherwise.
        IconButton(onClick = { showStickers.value = !showStickers.value }) {
            Icon(
                imageVector = if (showStickers.value) Icons.Filled.Keyboard else Icons.Filled.EmojiEmotions,
                contentDescription = tr("stickers"),
                tint = theme.accent
            )
        }
        // Modifier.weight(1f) gives the field whatever width the two icon buttons leave, and the
        // trailing lambda starts an upload for each uri and mime pair it receives.
        RichInput(
            messageText.value,
            { v ->
                if (v != messageText.value) {
                    messageText.value = v
                    // Nothing is launched when the text or the token is blank, for example after
                    // the field is cleared.
                    if (v.isNotBlank() && token.isNotBlank()) scope.launch { sendChatMessage(token) }
                }
            },
            Modifier.weight(1f),
            tr("message_hint"),
            5,
            MaterialTheme.colorScheme.onSurface
        ) { uri, mime ->
            scope.launch { uploadAttachment(context, uri, mime, scope, chatWs, token, cameraUri, uploading, messageText) }
        }
        Box(contentAlignment = Alignment.TopStart) {
            // Either flag disables the button and swaps the icon for a 20dp spinner.
            IconButton(onClick = { menuShown.value = true }, enabled = !inputLocked && !offer) {
                if (inputLocked || offer) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp))
                } else {
                    Icon(Icons.Filled.Image, null, tint = theme.accent)
                }
            }
            // The TopStart box places the menu at the button, and dismissing it sets menuShown
            // back to false.
            DropdownMenu(expanded = menuShown.value, onDismissRequest = { menuShown.value = false }) {
                chatMenuItems(openCamera, openFilePicker, menuShown, theme)
            }
        }
    }
}
