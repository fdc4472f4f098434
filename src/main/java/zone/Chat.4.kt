/*
 * Builds the overflow menu items for a chat screen and the small state-setting helpers they use.
 * Every item first collapses the menu through closeMenu, then either opens a profile, sends a rate
 * request, launches a block toggle, or sets a caller-owned MutableState flag that the caller reads
 * to show a sheet or dialog. The pin and delete items appear only while thread holds a value.
 */
package zone

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Report
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Sets the given flag to true; the two helpers below do the same.
 */
private fun enableMenuFlag(state: MutableState<Boolean>) {
    state.value = true
}

private fun enableReportFlag(state: MutableState<Boolean>) {
    state.value = true
}

private fun enableDialogFlag(state: MutableState<Boolean>) {
    state.value = true
}

/**
 * Draws a palette icon tinted with the theme's accent colour, labelled by the translated
 * chat_theme key.
 */
@Composable
private fun ThemeAccentIcon(theme: ChatTheme) {
    Icon(Icons.Filled.Palette, contentDescription = tr("chat_theme"), tint = theme.accent)
}

/**
 * Expands the menu driven by this flag; closeMenu below collapses it.
 */
private fun openMenu(expanded: MutableState<Boolean>) { expanded.value = true }

private fun closeMenu(expanded: MutableState<Boolean>) { expanded.value = false }

/**
 * The ColumnScope receiver lets this be called inside a column-scoped menu body, such as a
 * dropdown's content. The flags are owned by the caller and only set here.
 */
@Composable
private fun ColumnScope.ChatMenuItems(
    nav: ChatNav,
    userId: String,
    scope: CoroutineScope,
    messages: State<List<ChatMessage>>,
    me: String,
    context: Context,
    menuExpanded: MutableState<Boolean>,
    thread: State<Thread?>,
    showPinSheet: MutableState<Boolean>,
    sending: MutableState<Boolean>,
    scheduled: MutableState<Boolean>,
    showReport: MutableState<Boolean>,
    blocked: Boolean,
    showMuteDialog: MutableState<Boolean>,
    showConfirm: MutableState<Boolean>,
) {
    DropdownMenuItem(
        text = { Text(tr("profile")) },
        onClick = { closeMenu(menuExpanded); nav.openProfile(userId) },
        leadingIcon = { Icon(Icons.Filled.Person, contentDescription = null) }
    )
    // This is re-read on each recomposition, so the item shows or hides as thread changes.
    if (thread.value != null) {
        // The click does not unpin directly; it raises showPinSheet for the caller to handle.
        DropdownMenuItem(
            text = { Text(tr("chat_unpin")) },
            onClick = {
                closeMenu(menuExpanded)
                showPinSheet.value = true
            },
            leadingIcon = { Icon(Icons.Filled.PushPin, contentDescription = null) }
        )
    }
    // Sends a message of type rate_request through send, passing the sending and scheduled states
    // along with the messages list.
    DropdownMenuItem(
        text = { Text(tr("rate_request")) },
        onClick = {
            closeMenu(menuExpanded)
            send(
                scope, sending, me, userId, context, messages, scheduled,
                type = "rate_request",
            )
        },
        leadingIcon = { Icon(Icons.Filled.VerifiedUser, contentDescription = null) }
    )
    // Raises showReport for the caller to show its report flow.
    DropdownMenuItem(
        text = { Text(tr("report")) },
        onClick = { closeMenu(menuExpanded); enableReportFlag(showReport) },
        leadingIcon = { Icon(Icons.Filled.Report, contentDescription = null) }
    )
    // The label follows blocked; toggleBlock blocks or unblocks by the stored block. The call runs
    // in the given scope, so it outlives the click handler but is cancelled with that scope.
    DropdownMenuItem(
        text = { Text(tr(if (blocked) "unblock" else "block")) },
        onClick = { closeMenu(menuExpanded); scope.launch { toggleBlock(userId) } },
        leadingIcon = { Icon(Icons.Filled.Block, contentDescription = null) }
    )
    // Raises showMuteDialog instead of muting here.
    DropdownMenuItem(
        text = { Text(tr("chat_mute")) },
        onClick = { closeMenu(menuExpanded); showMuteDialog.value = true },
        leadingIcon = { Icon(Icons.Filled.Notifications, contentDescription = null) }
    )
    // Delete appears only while thread holds a value and raises showConfirm rather than deleting
    // at once.
    if (thread.value != null) {
        DropdownMenuItem(
            text = { Text(tr("delete")) },
            onClick = { closeMenu(menuExpanded); showConfirm.value = true },
            leadingIcon = { Icon(Icons.Filled.Delete, contentDescription = null) }
        )
    }
}
