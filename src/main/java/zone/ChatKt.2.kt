/*
 * Builds two chat overlays in Compose: the body of a rating-request card and the dialog of actions
 * for one message. MessageActions reads the clipboard and context from the composition and works
 * out whether the message is the user's own and how old it is. It then passes all of this to a
 * private column inside a rounded Surface in a Dialog. That column shows a MessageActions overload
 * with a different parameter list for the shared actions, then appends forward and delete rows.
 */
package zone

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Forward
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

/**
 * Centered rating prompt. youAsked picks which tr string heads the card, and the button label gets
 * the profile's display name appended only when profile is non-null.
 */
@Composable
internal fun rateRequestCardContent(
    youAsked: Boolean,
    profile: Profile?,
    onRate: () -> Unit,
    theme: ChatTheme
) {
    Column(Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text("\u2B50\u2B50\u2B50\u2B50\u2B50", fontSize = 20.sp); Spacer(Modifier.height(6.dp))
        // Only the asked-you string is templated: its "%s" becomes the other user's display name,
        // or is replaced with nothing when profile is null.
        Text(if (youAsked) tr("you_asked_rating") else tr("asked_you_rating").replace("%s",profile?.display()?:""), fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        Text(tr("rating_both_ways"), modifier = Modifier.padding(vertical=6.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall)
        Button(onClick = onRate, colors = ButtonDefaults.buttonColors(containerColor = theme.accent)) {
            Text(tr("rate_user") + (if (profile!=null) " " + profile.display() else ""))
        }
    }
}

/**
 * Opens a message's action dialog. The callbacks for save, pin, forward and delete have empty
 * defaults, so callers can leave them out.
 */
@Composable
internal fun MessageActions(message: Message, onDismiss: ()->Unit, onReact: (String)->Unit,
    onReply: ()->Unit, onEdit: ()->Unit, onUnsend: ()->Unit, onSave: ()->Unit = {},
    pinned: Boolean = false, canPin: Boolean = false, onPin: ()->Unit = {}, onForward: ()->Unit = {}, onDelete: ()->Unit = {}) {
    // mine is true when the message's uid equals Repo.uid. age is milliseconds since createdAt, so
    // a message created 90000 ms ago gives 90000.
    val mine = message.uid == Repo.uid; val age = System.currentTimeMillis() - message.createdAt
    // These composition locals are read here, outside the Dialog, and passed down as plain
    // parameters.
    val cb = androidx.compose.ui.platform.LocalClipboardManager.current
    val ctx = androidx.compose.ui.platform.LocalContext.current
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(24.dp), color = MaterialTheme.colorScheme.surface) {
            messageActionsSurfaceContent(
                onReply, message, onForward, canPin, onPin, onSave, cb, ctx, onDismiss, mine, age,
                onEdit, onUnsend, onReact, pinned, onDelete
            )
        }
    }
}

// The dialog's list: the message actions of Chat.14.kt (react, reply, pin, save, copy, edit, unsend)
// with forward and delete for me; the list works out mine and age itself.
@Composable
private fun messageActionsSurfaceContent(onReply: ()->Unit, message: Message, onForward: ()->Unit, canPin: Boolean, onPin: ()->Unit,
    onSave: ()->Unit, cb: ClipboardManager, ctx: Context, onDismiss: ()->Unit, mine: Boolean, age: Long, onEdit: ()->Unit,
    onUnsend: ()->Unit, onReact: (String)->Unit, pinned: Boolean, onDelete: ()->Unit) {
    Column {
        // The callback names change across this call. onDismiss is used for both copy and info,
        // onUnsend goes to the inner onDelete, and onSave goes to onImages. The separate delete
        // row below uses the outer onDelete.
        MessageActions(message, canPin, pinned, onReact, onReply, onCopied = onDismiss, onEdit = onEdit, onDelete = onUnsend,
            onInfo = onDismiss, onImages = onSave, onPin = onPin)
        // Forward is offered only when the message is neither deleted nor once.
        if (!message.deleted && !message.once) ListItem({ Text(tr("forward")) }, Modifier.clickable { onForward() },
            leadingContent = { Icon(Icons.AutoMirrored.Filled.Forward, null) })
        // The delete row has no condition, so it appears for every message.
        ListItem({ Text(tr("delete")) }, Modifier.clickable { onDelete() }, leadingContent = { Icon(Icons.Filled.Delete, null) })
    }
}
