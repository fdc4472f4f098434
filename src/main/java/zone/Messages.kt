/*
 * Builds the chat inbox. MessagesScreen follows my threads from Repo, loads my contacts once and
 * fetches each other member's profile into a shared state map. It then filters, splits and sorts
 * the threads and hands each one, with its profile and pin flag, to a row. ThreadRow uses that
 * profile for the avatar, presence dot and name. Its long-press menu sends pin changes to Prefs
 * and opens NickDialog or DeleteChatDialog through a local dialog string, which each dialog clears
 * when it finishes. The dialogs run their work in a coroutine scope tied to the composition.
 */
package zone

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChatBubbleOutline
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import zone.ComposableSingletonsInbox as L

/** Green presence dot with a ring of the surface colour; [size] in dp. */
@Composable
fun OnlineDot(modifier: Modifier = Modifier, size: Int = 12) {
    // The clip and background pair runs twice to draw a ring: the outer circle is filled with the
    // surface colour, and the 2 dp padding shrinks the inner circle that is filled green. With
    // size 12, the green part is 8 dp across.
    Box(modifier.size(size.dp).clip(CircleShape).background(MaterialTheme.colorScheme.surface).padding(2.dp)
        .clip(CircleShape).background(Color(0xFF31A24C)))
}

/** "Active now", else "Last seen …" unless the person hides it; [now] is the caller's clock tick. */
fun presenceLabel(p: Profile, now: Long): String? = when {
    // Being online is reported even when hideLastSeen is set; that flag only hides the timestamp.
    p.onlineNow() -> tr("online_now")
    // A lastSeen of zero or below counts as unknown, and a time later than now also gives null
    // instead of a label.
    p.hideLastSeen || p.lastSeen <= 0L || p.lastSeen > now -> null
    else -> tr("last_seen") + " " + timeAgo(p.lastSeen)
}

/**
 * The inbox: my chats (pinned first) under the online people I know, or the message requests apart;
 * a tap opens the chat, a long press pins it, gives it a nickname or deletes it.
 */
@Composable
fun MessagesScreen() {
    // Repo.myThreads is collected for as long as the screen stays composed, with this producer
    // scope handed to the collector; the list starts empty until the first emission.
    val threads by produceState(emptyList<Thread>()) { Repo.myThreads().collect(ThreadListCollector(this)) }
    // Contacts load once; any failure leaves an empty list, so the online strip is hidden instead
    // of the screen failing.
    val contacts by produceState(emptyList<Profile>()) { value = runCatching { Repo.myContacts() }.getOrDefault(emptyList()) }
    // Profiles are cached by uid across recompositions. The shown code only adds entries and never
    // refreshes them.
    val people = remember { mutableStateMapOf<String, Profile>() }
    // Runs again each time the thread list changes and fetches only uids not yet cached. A null
    // from Repo.author leaves the uid absent, so it is tried again on the next change.
    LaunchedEffect(threads) { threads.forEach { t -> if (t.otherUid !in people) Repo.author(t.otherUid)?.let { people[t.otherUid] = it } } }
    // Reading the pinned set as state re-sorts the list as soon as a row toggles a pin.
    val pins by Prefs.pinnedChats
    var q by remember { mutableStateOf("") }
    var requests by remember { mutableStateOf(false) }
    val me = Repo.uid
    // A thread shows once it has a message since I last cleared it; a request I declined is gone.
    val started = threads.filter { it.lastSender.isNotBlank() && it.lastAt > it.myCleared && !(it.status == "declined" && it.requester != me) }
    // Incoming requests go only to the requests tab; every other started thread goes to chats.
    val (incoming, chats) = started.partition { it.isIncomingRequest(me) }
    // sortedByDescending on a Boolean puts pinned chats (true) first, and the stable sort keeps
    // each group in repository order; requests are not pin-sorted. The search matches the trimmed
    // query, ignoring case, against the name the row would show, so a nickname matches. A blank
    // query keeps everything.
    val list = (if (requests) incoming else chats.sortedByDescending { it.id in pins })
        .filter { q.isBlank() || it.shownName(people[it.otherUid]?.display() ?: "").contains(q.trim(), true) }
    val online = contacts.filter { it.onlineNow() }
    Column(Modifier.fillMaxSize()) {
        TopBar(tr("messages"), Nav::back) { IconButton({ Nav.go(Route.NewMessage) }, content = L.newMessageIcon) }
        // The clear button appears only while the query has text.
        OutlinedTextField(q, { q = it }, Modifier.fillMaxWidth().padding(horizontal = 16.dp), placeholder = L.searchChatsLabel,
            trailingIcon = if (q.isEmpty()) null else { { IconButton({ q = "" }, content = L.clearSearchIcon) } },
            singleLine = true, shape = RoundedCornerShape(50))
        Row(Modifier.padding(horizontal = 16.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            FilterChip(!requests, { requests = false }, { Text(tr("chats")) })
            // The count is taken from all incoming requests, whatever the search query: three
            // pending gives "(3)" after the label, none gives no suffix.
            FilterChip(requests, { requests = true }, { Text(tr("msg_requests") + if (incoming.isEmpty()) "" else " (${incoming.size})") })
        }
        // The online strip shows only on the chats tab and only when at least one contact is
        // online. Its items are keyed by uid.
        if (!requests && online.isNotEmpty()) LazyRow(contentPadding = PaddingValues(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(online.size, ProfileKeyLambda({ it.uid }, online), ProfileContentTypeLambda({ null }, online)) { OnlineProfileItemContent(online)(this, it) }
        }
        // The empty state depends on the filtered list, so a search with no matches also shows it.
        if (list.isEmpty()) EmptyState(Icons.Filled.ChatBubbleOutline, tr("no_messages"), tr("no_messages_hint"), L.newMessageButton)
        else LazyColumn(Modifier.fillMaxSize()) {
            // Rows are keyed by thread id, so a pin re-sort moves rows with their menu state
            // instead of rebinding them.
            items(list.size, ThreadKeyLambda({ it.id }, list), ThreadContentTypeLambda(ThreadNullLambda, list)) { ThreadItemContent(list, people, pins)(this, it) }
        }
    }
}

/** One chat of the inbox: avatar with presence, name (my nickname first), time and unread count. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ThreadRow(thread: Thread, profile: Profile?, pinned: Boolean) {
    // menu and dialog belong to this row; dialog holds "nick", "delete" or an empty string for
    // none.
    var menu by remember { mutableStateOf(false) }
    var dialog by remember { mutableStateOf("") }
    val unread = thread.myUnread > 0
    Box {
        // A tap opens the chat with the other member's uid; a long press opens the menu instead.
        Row(Modifier.fillMaxWidth().combinedClickable(onLongClick = { menu = true }) { Nav.go(Route.Chat(thread.otherUid)) }
            .padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            Box {
                // A missing profile, or a blank avatar in it, falls back to the avatar stored on
                // the thread.
                Avatar(thread.otherName, profile?.avatar?.takeIf { it.isNotBlank() } ?: thread.otherAvatar, 52.dp)
                // Comparing with true keeps the dot hidden while the profile is still null.
                if (profile?.onlineNow() == true) OnlineDot(Modifier.align(Alignment.BottomEnd), 15)
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(thread.shownName(profile?.display() ?: ""), fontWeight = if (unread) FontWeight.ExtraBold else FontWeight.SemiBold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
                // "Typing" shows if the other member typed within the last 6 seconds: typing 4 s
                // ago shows it, 7 s ago shows the last message time. The clock is read only when
                // the row recomposes.
                Text(if (thread.otherTypingAt > System.currentTimeMillis() - 6000L) tr("typing") else timeAgo(thread.lastAt),
                    style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            if (pinned) Icon(Icons.Filled.PushPin, null, Modifier.size(16.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
            // The badge shows only when myUnread is above zero.
            if (unread) Text("${thread.myUnread}", Modifier.padding(start = 6.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primary)
                .padding(horizontal = 7.dp, vertical = 2.dp), color = MaterialTheme.colorScheme.onPrimary, style = MaterialTheme.typography.labelSmall)
        }
        DropdownMenu(menu, { menu = false }) {
            // The menu closes before the pin toggle, so the row can move on re-sort without
            // leaving a menu open.
            DropdownMenuItem({ Text(tr(if (pinned) "unpin_chat" else "pin_chat")) }, { menu = false; Prefs.togglePinChat(thread.id) }, leadingIcon = L.pinChatIcon)
            DropdownMenuItem(L.setNickLabel, { menu = false; dialog = "nick" }, leadingIcon = L.setNickIcon)
            DropdownMenuItem(L.deleteChatLabel, { menu = false; dialog = "delete" }, leadingIcon = L.deleteChatIcon)
        }
    }
    // The dialogs sit outside the Box and menu, so they stay up after the menu closes; each one
    // resets dialog to empty when done.
    when (dialog) {
        "nick" -> NickDialog(thread, profile?.display() ?: thread.otherName) { dialog = "" }
        "delete" -> DeleteChatDialog(thread) { dialog = "" }
    }
}

/** My nickname for the other member of [thread]; [fallback] is the name shown without one. */
@Composable
fun NickDialog(thread: Thread, fallback: String, onDismiss: () -> Unit) {
    // The context is captured during composition because saveNick runs later in a coroutine, where
    // LocalContext cannot be read.
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // The field starts from the current nickname, and the state object itself is handed to
    // saveNick along with the dismiss callback.
    val nick = remember { mutableStateOf(thread.myNick) }
    AlertDialog(onDismiss, title = L.setNickTitle,
        text = { OutlinedTextField(nick.value, { nick.value = it }, placeholder = { Text(fallback) }, singleLine = true) },
        confirmButton = { Button({ scope.launch { saveNick(thread, nick, onDismiss, ctx) } }, content = L.saveLabel) },
        dismissButton = {
            Row {
                // Remove appears only when a nickname is already set.
                if (thread.myNick.isNotBlank()) TextButton({ scope.launch { clearNick(thread, onDismiss) } }, content = L.removeNickLabel)
                TextButton(onDismiss, content = L.nickCancelLabel)
            }
        })
}

/** Asks before clearing the chat for me (Repo.clearThread through deleteThread). */
@Composable
fun DeleteChatDialog(thread: Thread, onDismiss: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // The delete runs in this composition's scope, so leaving the screen cancels a delete that has
    // not finished.
    AlertDialog(onDismiss, title = L.deleteChatTitle, text = L.deleteChatText,
        confirmButton = { TextButton({ scope.launch { deleteThread(thread, { onDismiss() }, ctx) } }, content = L.confirmDeleteLabel) },
        dismissButton = { TextButton(onDismiss, content = L.deleteCancelLabel) })
}
