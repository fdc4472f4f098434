/*
 * Builds the long-press action list for one chat message and a bottom sheet for picking a
 * conversation theme. MessageActions compares the message with the current user id from Repo and
 * looks at its kind, once flag, text, images and age to decide which rows appear. Each tap goes to
 * a callback supplied by the caller, except Copy, which also writes the clipboard and shows a
 * toast itself. ThemePickerSheet wraps ThemePickerSheetContent in a modal sheet and sends each
 * pick through ThemePickAction.
 */
package zone

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Reply
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The list order sets the left-to-right order of the reaction row. Each string is passed unchanged
 * to onReact and compared with the current user's entry in message.reactions.
 */
private val MSG_REACTIONS = listOf("❤️", "😂", "👍", "😮", "😢", "🙏")

@Composable
internal fun ColumnScope.MessageActions(
    message: Message, canPin: Boolean, isPinned: Boolean,
    onReact: (String) -> Unit,
    onReply: () -> Unit, onCopied: () -> Unit, onEdit: () -> Unit,
    onDelete: () -> Unit, onInfo: () -> Unit,
    onImages: () -> Unit = {}, onPin: () -> Unit = {},
) {
    // Used both for the ownership test and as the key into reactions, so only the current user's
    // own reaction gets highlighted.
    val me = Repo.uid
    val clipboard = LocalClipboardManager.current
    val context = LocalContext.current
    val isOwn = message.uid == me
    // Elapsed milliseconds, read during composition. For a message sent 20 minutes ago, age is
    // 1,200,000: Edit is hidden (limit 900,000) and Unsend is still shown (limit 3,600,000).
    val age = System.currentTimeMillis() - message.createdAt
    Column(Modifier.padding(12.dp)) {
        // Emoji réactions rapides.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            // Every emoji stays clickable, including the one already highlighted, so a repeat tap
            // sends the same value to onReact again.
            MSG_REACTIONS.forEach { e ->
                Text(
                    e,
                    fontSize = 28.sp,
                    modifier = Modifier
                        .clip(CircleShape)
                        .background(
                            if (message.reactions[me] == e)
                                MaterialTheme.colorScheme.primaryContainer else Color.Transparent,
                        )
                        .clickable { onReact(e) }
                        .padding(6.dp),
                )
            }
        }
        HorizontalDivider(Modifier.padding(vertical = 8.dp))
        // Détails du message.
        ListItem(
            headlineContent = { Text(tr("sent")) },
            leadingContent = { Icon(Icons.Default.Info, null) },
            modifier = Modifier.clickable { onInfo() },
        )
        // Reply is offered only for plain messages (empty kind) and stickers, and never for once
        // messages.
        if (!message.once && message.kind in listOf("", "sticker"))
            ListItem(
                headlineContent = { Text(tr("reply")) },
                leadingContent = { Icon(Icons.AutoMirrored.Filled.Reply, null) },
                modifier = Modifier.clickable { onReply() },
            )
        // Pin : pas sur pièce jointe.
        if (canPin && message.kind in listOf("", "sticker"))
            // The label follows isPinned, but the same onPin callback handles both pinning and
            // unpinning.
            ListItem(
                headlineContent = { Text(if (isPinned) tr("unpin_msg") else tr("pin_msg")) },
                leadingContent = { Text("📌", fontSize = 24.sp) },
                modifier = Modifier.clickable { onPin() },
            )
        // Once messages never get a Save row, even when they carry images.
        if (message.getAllImages().isNotEmpty() && !message.once)
            ListItem(
                headlineContent = { Text(tr("save")) },
                leadingContent = { Icon(Icons.Default.Download, null) },
                modifier = Modifier.clickable { onImages() },
            )
        if (message.text.isNotBlank())
            ListItem(
                headlineContent = { Text(tr("copy")) },
                leadingContent = { Icon(Icons.Default.ContentCopy, null) },
                modifier = Modifier.clickable {
                    // The full text is copied and the toast is shown before onCopied runs, so the
                    // caller only needs to react to the copy.
                    clipboard.setText(AnnotatedString(message.text))
                    toast(context, tr("copied"))
                    onCopied()
                },
            )
        // Edit needs all of these: the user's own message, non-blank text, a blank kind (which
        // also excludes stickers), and an age under 15 minutes.
        if (isOwn && message.text.isNotBlank() && message.kind.isBlank() && age < 15 * 60_000)
            ListItem(
                headlineContent = { Text(tr("edit")) },
                leadingContent = { Icon(Icons.Default.Edit, null) },
                modifier = Modifier.clickable { onEdit() },
            )
        // Unsend ignores kind and the once flag and depends only on ownership and an age under one
        // hour.
        if (isOwn && age < 60 * 60_000)
            ListItem(
                headlineContent = { Text(tr("unsend"), color = MaterialTheme.colorScheme.outline) },
                leadingContent = {
                    Icon(Icons.Default.DeleteOutline, null, tint = MaterialTheme.colorScheme.outline)
                },
                modifier = Modifier.clickable { onDelete() },
            )
    }
}

/** Feuille de choix du thème de la conversation (CHAT_THEMES). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ThemePickerSheet(
    current: String, onDismiss: () -> Unit, onPick: (String) -> Unit,
) {
    ModalBottomSheet(onDismiss) {
        // ThemePickAction(onPick, it) returns a function that is called immediately for each pick.
        // Nothing here calls onDismiss after a pick.
        ThemePickerSheetContent(current) { ThemePickAction(onPick, it)() }
    }
}
