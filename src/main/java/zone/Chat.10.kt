/*
 * Builds the chat input bar's controls: an attachment dropdown, an animated sticker button, a
 * send-or-record action with its matching icon, and a sticker picker panel. The caller owns every
 * piece of UI state, which is passed in as `MutableState` and changed through small setter
 * helpers. Sticker picks, the sticker button and plain text sends all go through
 * `sendChatMessage`, while replies go through `sendReplyCoroutine` on the caller's coroutine
 * scope.
 */
package zone

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.LooksOne
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
private fun ChatDropdownMenuContent(
    onPickFile: () -> Unit,
    onPickMedia: () -> Unit,
    menuExpanded: MutableState<Boolean>,
    theme: ChatTheme,
) {
    // Both items close the menu before they run their action, so the picker opens with the
    // dropdown already dismissed.
    DropdownMenuItem(
        text = { Text("Send a file") },
        onClick = { dismissMenuThen(onPickFile, menuExpanded) },
        leadingIcon = { Icon(Icons.Filled.Folder, null) })
    DropdownMenuItem(
        text = { Text("Photo or video") },
        onClick = { dismissMenuThenSecond(onPickMedia, menuExpanded) },
        leadingIcon = { Icon(Icons.Filled.LooksOne, null, tint = theme.accent) })
}

/**
 * Sets the expanded flag to false first and then calls the action, on the same thread.
 */
private fun dismissMenuThen(onAction: () -> Unit, menuExpanded: MutableState<Boolean>) {
    setMenuExpanded(menuExpanded, false)
    onAction()
}

private fun dismissMenuThenSecond(onAction: () -> Unit, menuExpanded: MutableState<Boolean>) {
    setMenuExpanded(menuExpanded, false)
    onAction()
}

/**
 * Tapping sends this button's own animated emoji as a sticker message, and a long press passes
 * `emojiPanelVisible` with `true` to `revealStickerPanel`.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun AnimatedStickerButton(
    scope: CoroutineScope,
    session: State<Session?>,
    myId: String,
    peerNumber: String,
    context: Context,
    me: String,
    textNotBlank: MutableState<Boolean>,
    stickerPanelVisible: MutableState<Boolean>,
    emojiPanelVisible: MutableState<Boolean>,
    isMoving: MutableState<Boolean>,
    draft: MutableState<String>,
) {
    // Has no remember keys, so the lambda keeps the `emojiPanelVisible` state object from the
    // first composition.
    val stickerCallback = remember {
        {
            revealStickerPanel(emojiPanelVisible, true)
        }
    }
    // The keys leave out `isMoving` and `draft`, so a new state object for either does not rebuild
    // this lambda. The content is the `me` value with an `e:` prefix, so `me` = "x" sends "e:x".
    val stickerSendAction = remember(scope, session, myId, peerNumber, context, me) {
        {
            sendChatMessage(
                scope, isMoving, myId, peerNumber, context, session, draft,
                type = "sticker",
                content = "e:$me",
            )
        }
    }
    Box(
        modifier = Modifier
            .size(50.dp)
            .clip(CircleShape)
            .combinedClickable(
                enabled = isTextNotBlank(textNotBlank) == true && !isStickerPanelShown(stickerPanelVisible),
                onLongClick = stickerCallback,
                onClick = stickerSendAction
            ),
        contentAlignment = Alignment.Center
    ) {
        AnimatedEmoji(
            me,
            size = 34.dp
        )
    }
}

// Sends the draft (as a reply when one is pending) or starts voice recording when there is no text.
private fun chatMicOrSendAction(
    hasText: Boolean,
    scope: CoroutineScope,
    replyState: MutableState<Message?>,
    draft: MutableState<String>,
    myId: String,
    context: Context,
    isMoving: MutableState<Boolean>,
    peerNumber: String,
    session: State<Session?>,
    launcher: ManagedActivityResultLauncher<String, Boolean>,
    recorder: VoiceRecorder,
    isRecording: MutableState<Boolean>,
) {
    // Reads the pending reply once, and every branch below uses that snapshot.
    val reply = pendingReply(replyState)

    // A reply is sent only if there is text. If a reply is pending but the draft is empty, the
    // reply stays pending and recording starts instead.
    if (reply != null && hasText) {
        val text = draftText(draft)
        // The draft is read before it is cleared, and the reply is cleared before the coroutine
        // starts. A second tap therefore finds no text and no reply. For example, with draft "hi"
        // and a pending reply, "hi" is sent as a reply and both fields are reset.
        setDraftText(draft, "")
        setPendingReply(replyState, null)
        scope.launch {
            sendReplyCoroutine(myId, reply, text, context)
        }
    } else if (hasText) {
        val text = draftText(draft)
        setDraftText(draft, "")
        // The draft is already empty here, but its state is still passed along to
        // `sendChatMessage`.
        sendChatMessage(scope, isMoving, myId, peerNumber, context, session, draft, text)
    } else {
        startRecording(context, launcher, recorder, isRecording)
    }
}

@Composable
private fun ChatSendOrMicIcon(
    theme: ChatTheme,
    hasText: Boolean,
) {
    // Uses the same `hasText` test as `chatMicOrSendAction`, so the icon shown matches the action
    // a tap will run.
    Icon(
        if (hasText) Icons.AutoMirrored.Filled.Send else Icons.Filled.Mic,
        null,
        tint = theme.mineText,
    )
}

@Composable
private fun ChatStickerPanelSurface(
    scope: CoroutineScope,
    session: State<Session?>,
    myId: String,
    peerNumber: String,
    context: Context,
    stickerPanelVisible: MutableState<Boolean>,
    isMoving: MutableState<Boolean>,
    draft: MutableState<String>,
) {
    Surface(tonalElevation = 2.dp) {
        ChatStickerPanelContent(
            scope,
            session,
            myId,
            peerNumber,
            context,
            stickerPanelVisible,
            isMoving,
            draft
        )
    }
}

@Composable
private fun ChatStickerPanelContent(
    scope: CoroutineScope,
    session: State<Session?>,
    myId: String,
    peerNumber: String,
    context: Context,
    stickerPanelVisible: MutableState<Boolean>,
    isMoving: MutableState<Boolean>,
    draft: MutableState<String>,
) {
    // The keys leave out `stickerPanelVisible`, `isMoving` and `draft`, so the callback keeps the
    // state objects it first saw for those three.
    val onPick = remember(scope, session, myId, peerNumber, context) {
        { sticker: String ->
            onStickerPicked(
                stickerPanelVisible,
                scope,
                isMoving,
                myId,
                peerNumber,
                context,
                session,
                draft,
                sticker
            )
        }
    }
    StickerPanel(250.dp, true, onPick)
}

private fun onStickerPicked(
    stickerPanelVisible: MutableState<Boolean>,
    scope: CoroutineScope,
    isMoving: MutableState<Boolean>,
    myId: String,
    peerNumber: String,
    context: Context,
    session: State<Session?>,
    draft: MutableState<String>,
    sticker: String,
) {
    // The panel is hidden before the send starts, so each pick closes it.
    setStickerPanelShown(stickerPanelVisible, false)
    sendChatMessage(
        scope, isMoving, myId, peerNumber, context, session, draft,
        type = "sticker",
        content = sticker,
    )
}
