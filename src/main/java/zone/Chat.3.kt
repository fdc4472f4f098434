/*
 * Draws the chat screen's top bar in Compose from state holders the caller owns. chatHeader reads
 * profile, thread, typing and tick state to build the avatar, name and presence line. Taps only
 * flip MutableState flags (peer info, send request, menu open) for the caller to act on. The
 * overflow menu hands the mute, block, delete, report, pin and leave flags and the dropdown's
 * ColumnScope on to chatMenu. chatHeaderIcon only picks the send icon by theme.
 */
package zone

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

@Composable
private fun chatHeaderIcon(theme: ChatTheme) = when (theme) {
    // WALLPAPER emits nothing, so the send button is still there and clickable but shows no icon.
    ChatTheme.WALLPAPER -> {}
    // These two themes shrink the icon to 20dp; every other theme keeps Icon's default size.
    ChatTheme.PHOSPHOR, ChatTheme.PARCHMENT -> { Icon(Icons.AutoMirrored.Rounded.Send, contentDescription = tr("send"), modifier = Modifier.size(20.dp)) }
    else -> Icon(Icons.AutoMirrored.Rounded.Send, contentDescription = tr("send"))
}
// Top bar of the chat: back, peer avatar with an online dot, name and status
// line, the send action and the overflow menu
@Composable
private fun chatHeader(
    nav: ChatNav,
    draft: String,
    peerInfoState: MutableState<Boolean>,
    profileState: State<Profile?>,
    typing: Boolean,
    threadState: State<Thread?>,
    tickState: MutableLongState,
    sendState: MutableState<Boolean>,
    sendEnabledState: State<Boolean?>,
    theme: ChatTheme,
    menuState: MutableState<Boolean>,
    peerId: String,
    scope: CoroutineScope,
    context: Context,
    muteState: MutableState<Boolean>,
    blockState: MutableState<Boolean>,
    deleteState: MutableState<Boolean>,
    reportState: MutableState<Boolean>,
    isGroup: Boolean,
    pinState: MutableState<Boolean?>,
    leaveState: MutableState<Boolean>,
) {
    // Reading these delegates during composition subscribes the header to them, so a profile,
    // thread or tick change recomposes it; the var delegates write straight back to the caller's
    // MutableState.
    val profile by profileState
    val thread by threadState
    val tick by tickState
    val sendEnabled by sendEnabledState
    var showPeerInfo by peerInfoState
    var sendRequested by sendState
    var menuOpen by menuState
    Row(
        Modifier.fillMaxWidth().statusBarsPadding().height(64.dp).padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = nav.back) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = tr("back")) }
        // Avatar and name column both only raise the peer-info flag; nothing in this composable
        // lowers it again.
        Box(Modifier.clickable { showPeerInfo = true }) {
            FramedAvatar(profile, profile?.display() ?: "", profile?.avatar ?: "", 42.dp)
            // Green dot over the avatar while the peer is online
            if (profile?.onlineNow() == true) {
                // A 13dp circle filled with the surface colour, padded 2dp, then clipped and
                // filled green, leaves a 9dp dot inside a 2dp ring that separates it from the
                // avatar.
                Box(
                    Modifier.align(Alignment.BottomEnd).size(13.dp).clip(CircleShape)
                        .background(MaterialTheme.colorScheme.surface).padding(2.dp)
                        .clip(CircleShape).background(Color(0xFF31A24C)),
                )
            }
        }
        Spacer(Modifier.width(10.dp))
        // weight(1f) gives this column the width left over, so the send and menu buttons stay
        // pinned to the end of the row.
        Column(Modifier.weight(1f).clickable { showPeerInfo = true }) {
            // Our own nick for this thread wins over the peer's name
            val nick = thread?.myNick ?: ""
            if (nick.isNotBlank()) {
                Text(nick, fontSize = 16.sp, fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 1)
            } else {
                UserName(profile, "", fontSize = 16.sp)
            }
            // Computed on every composition, even while typing, since it is the fallback below.
            val adminPresence = rememberAdminPresence(profile, tick)
            // Precedence is typing, then presenceLabel for a known profile, then adminPresence; a
            // profile whose presenceLabel is null also falls through to adminPresence, and tick is
            // passed so time-based labels refresh.
            val status = if (typing) tr("typing") else profile?.let { presenceLabel(it, tick) } ?: adminPresence
            // With all three sources null, only the name line is shown.
            if (status != null) {
                Text(
                    status,
                    style = MaterialTheme.typography.labelMedium,
                    color = if (typing || profile?.onlineNow() == true) Color(0xFF31A24C) else MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                )
            }
        }
        // sendEnabled must be exactly true, so a null value disables the button, as does a blank
        // draft; a click only sets the request flag and sends nothing here.
        IconButton(onClick = { sendRequested = true }, enabled = draft.isNotBlank() && sendEnabled == true) {
            chatHeaderIcon(theme)
        }
        Box {
            IconButton(onClick = { menuOpen = true }) { Icon(Icons.Rounded.MoreVert, contentDescription = tr("more")) }
            // Dismissing by tapping outside clears the flag; chatMenu also gets menuState and the
            // dialog flags to work with.
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                chatMenu(
                    nav, peerId, scope, profileState, draft, context, menuState, threadState,
                    muteState, blockState, deleteState, reportState, isGroup, pinState, leaveState, this,
                )
            }
        }
    }
}
