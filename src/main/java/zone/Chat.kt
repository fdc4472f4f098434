/*
 * Renders a one-to-one chat screen in Compose. The thread id is built from the signed-in uid and
 * the other uid, and the other profile, the thread and its messages are collected from Repo as
 * state. The layout is a top bar, a pinned-message banner, a reverse-layout message list with day
 * dividers, and a bottom area that shows either a request prompt, a notice strip or the composer.
 * Each dialog and overlay has its own remembered flag or nullable value, set from menus or message
 * actions and reset by its dismiss callback. LaunchedEffects keyed on thread and message state
 * mark the thread read, write typing time, check whether messaging is allowed and scroll the list.
 * Every outgoing message goes through the top-level send, which clears the reply target and
 * matching input before launching the repo write.
 */
package zone

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Six reaction strings, shown in this order by ReactionPicker; a pick from the tray is sent as
 * plain text.
 */
private val MSG_REACTIONS = listOf("\u2764\ufe0f", "\ud83d\ude02", "\ud83d\udc4d", "\ud83d\ude2e", "\ud83d\ude22", "\ud83d\ude4f")

/**
 * Compares calendar year and day-of-year using Calendar.getInstance(), so it follows the device's
 * default zone. Two instants a minute apart on either side of local midnight count as different
 * days.
 */
private fun sameDay(a: Long, b: Long): Boolean {
    val ca = Calendar.getInstance().apply { timeInMillis = a }
    val cb = Calendar.getInstance().apply { timeInMillis = b }
    return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR)
}

/**
 * Returns tr("today") or tr("yesterday") for the current day or the day of now minus DAY. Any
 * other time gets the pattern "d MMMM yyyy": day number, full month name and four-digit year in
 * appLocale.
 */
private fun dayLabel(t: Long): String {
    val now = System.currentTimeMillis()
    if (sameDay(t, now)) return tr("today")
    if (sameDay(t, now - DAY)) return tr("yesterday")
    // A new SimpleDateFormat is built on each call, so no formatter instance is shared between
    // callers.
    return SimpleDateFormat("d MMMM yyyy", appLocale()).format(Date(t))
}

/**
 * Twelve-hour time with a marker; for example 14:05 formats as "2:05 PM" in an English locale.
 */
internal fun clockOf(t: Long) = SimpleDateFormat("h:mm a", appLocale()).format(Date(t))

/**
 * The chat's send, shared by the composer and the keyboard-sticker upload: it runs in the
 * background; the reply target is cleared right away, and the input too when it is the text sent.
 */
fun send(scope: CoroutineScope, replyToState: MutableState<Message?>, threadId: String, otherUid: String, ctx: Context,
    otherState: State<Profile?>, textState: MutableState<String>, text: String = "", type: String = "", mediaUrl: String? = null): Job {
    // The reply target is read before it is cleared, so the launched send still carries it even
    // though the reply banner disappears at once.
    val reply = replyToState.value
    replyToState.value = null
    // The input is cleared only when it equals the text being sent after trimming. With input " hi
    // " and text "hi" the field empties. A sticker, media or quick-emoji send has empty or
    // different text, so it leaves the typed draft in place.
    if (text.isNotEmpty() && text == textState.value.trim()) textState.value = ""
    // The Job is returned so a caller can act on completion; the quick-emoji button uses it to
    // reset its sending flag.
    return scope.launch {
        // The other user's display name is read at send time and is empty if the profile has not
        // loaded. Any exception from the repo becomes a toast on ctx.
        runCatching { Repo.sendMessage(threadId, otherUid, otherState.value?.display() ?: "", type, text, mediaUrl, reply) }
            .onFailure { Toast.makeText(ctx, tr("send_failed"), Toast.LENGTH_SHORT).show() }
    }
}

/**
 * Takes only the other user's uid; everything else comes from Repo flows and LocalChatNav.
 */
@Composable fun ChatScreen(otherUid: String) {
    val context = LocalContext.current
    val nav = LocalChatNav.current
    val scope = rememberCoroutineScope()
    // otherState is kept as a State object, not only through the delegate, because send and
    // uploadStickerAndSend read it when they run. Collection restarts whenever otherUid changes.
    val otherState = produceState<Profile?>(null, otherUid) { Repo.profileFlow(otherUid).collect { value = it } }
    val other by otherState
    val user by Repo.user.collectAsState()
    // threadId is empty while no user is signed in. The collectors and effects below check
    // isNotBlank, so nothing loads or is written for an empty id.
    val threadId = remember(user?.uid, otherUid) { user?.uid?.let { threadIdOf(it, otherUid) } ?: "" }
    // null means not loaded yet, which is different from an empty list; the permission effect
    // below depends on that difference.
    val messages by produceState<List<Message>?>(null, threadId) {
        if (threadId.isNotBlank()) Repo.messages(threadId).collect { value = it }
    }
    val thread by produceState<Thread?>(null, threadId) {
        if (threadId.isNotBlank()) Repo.thread(threadId).collect { value = it }
    }
    // Prefers the thread's shownName, falling back to the profile's display name, then to an empty
    // string while neither has loaded.
    val title = thread?.shownName(other?.display() ?: "") ?: other?.display() ?: ""

    // overlays / dialogs
    var showNick by remember { mutableStateOf(false) }
    var showDelete by remember { mutableStateOf(false) }
    val myProfile by Repo.myProfile.collectAsState()
    // The input, reply and editing values are held as MutableState objects, not just delegates, so
    // send and the banners can clear them directly.
    val inputState = remember { mutableStateOf("") }
    var input by inputState
    var sending by remember { mutableStateOf(false) }
    val blocked by Repo.blockedSet.collectAsState()
    val isBlocked = blocked.contains(otherUid)
    var showMenu by remember { mutableStateOf(false) }
    var showReport by remember { mutableStateOf(false) }
    var viewer by remember { mutableStateOf<String?>(null) }
    val replyToState = remember { mutableStateOf<Message?>(null) }
    var replyTo by replyToState
    var actionsFor by remember { mutableStateOf<Message?>(null) }
    val editingState = remember { mutableStateOf<Message?>(null) }
    var editing by editingState
    var showTray by remember { mutableStateOf(false) }
    var counter by remember { mutableIntStateOf(0) }
    var showThemePicker by remember { mutableStateOf(false) }
    var showDisappearing by remember { mutableStateOf(false) }
    var showRate by remember { mutableStateOf(false) }
    var showDetails by remember { mutableStateOf(false) }
    var wallGalleryOf by remember { mutableStateOf<Pair<List<String>, Int>?>(null) }
    var forwardOf by remember { mutableStateOf<Message?>(null) }
    var showMute by remember { mutableStateOf(false) }
    var showQuick by remember { mutableStateOf(false) }
    var jumpTo by remember { mutableStateOf<String?>(null) }
    var flashId by remember { mutableStateOf<String?>(null) }

    // sends in the background; the reply target is cleared right away, and the input when it is the text sent
    fun send(text: String, media: String? = null, kind: String = ""): Job =
        zone.send(scope, replyToState, threadId, otherUid, context, otherState, inputState, text, kind, media)

    // Overlays are composed ahead of the main Box. Each one closes by nulling or resetting the
    // state that opened it.
    viewer?.let { ImageViewer(listOf(it), 0) { viewer = null } }
    wallGalleryOf?.let { (urls, start) -> ImageViewer(urls, start) { wallGalleryOf = null } }
    forwardOf?.let { fwd -> ForwardSheet(fwd, threadId) { forwardOf = null } }
    // The mute dialog needs the loaded thread; while thread is null the flag stays set but nothing
    // shows.
    if (showMute) thread?.let { t -> MuteDialog(t) { showMute = false } }
    thread?.let { th ->
        if (showNick) NickDialog(th, other?.display() ?: "") { showNick = false }
        // Whenever DeleteChatDialog invokes its callback, the flag is reset and the screen also
        // navigates back.
        if (showDelete) DeleteChatDialog(th) { showDelete = false; nav.back() }
    }

    var onceOpen by remember { mutableStateOf<Message?>(null) }
    var showAttach by remember { mutableStateOf(false) }
    val saveMedia = rememberMediaSaver()
    // Stays null until the permission check below finishes. Only false hides the composer, so null
    // still shows it.
    var allowed by remember { mutableStateOf<Boolean?>(null) }

    // theme + recording state
    val theme = chatTheme(thread?.theme ?: "")
    // The recorder is created once per composition. The DisposableEffect returns
    // RecorderDisposable(recorder) as its dispose result, tying the recorder to this screen's
    // lifetime.
    val recorder = remember { VoiceRecorder(context) }
    val recordingState = remember { mutableStateOf(false) }
    var recording by recordingState
    var uploading by remember { mutableStateOf(false) }
    DisposableEffect(Unit) { RecorderDisposable(recorder) }
    // The result arrives asynchronously. If granted, recording starts right away, just as the mic
    // tap does when permission was already held; a denial only shows a toast.
    val micPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            recorder.start()
            recording = true
        } else Toast.makeText(context, tr("mic_denied"), Toast.LENGTH_SHORT).show()
    }
    // clock for the typing indicator, ticking every second
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // The loop ends only when the effect leaves composition. The ticking now drives both the
    // typing timeout and the presence label.
    LaunchedEffect(Unit) { while (true) {
        now = System.currentTimeMillis(); delay(1000) } }

    // Example: with otherTypingAt 10,000 and now 15,000, 10,000 > 9,000, so typing shows. Once now
    // reaches 16,000 it hides, at most one tick late.
    val otherTyping = (thread?.otherTypingAt ?: 0L) > now - 6000L

    // is this an incoming request? (other started the thread and I haven't accepted)
    val incoming = thread?.isIncomingRequest(Repo.uid) == true
    // declined only blocks the composer below when the current user is the thread's requester.
    val declined = thread?.status == "declined"

    // Runs again each time the message count changes. An incoming request that is only being
    // viewed is never marked read, so nothing is marked before the thread has loaded.
    val loaded = thread != null
    LaunchedEffect(threadId, messages?.size, incoming, loaded) {
        // Keying on loaded makes the effect run as soon as the thread arrives. Keying on size
        // means edits or reactions that keep the count do not re-mark the thread. Failures are
        // ignored.
        if (threadId.isBlank() || !loaded || incoming) return@LaunchedEffect
        runCatching { Repo.markThreadRead(threadId) }
    }

    // While I type, my typing time is written at most every 3 s (the other side shows it for 6 s).
    var typedAt by remember { mutableLongStateOf(0L) }
    // The effect restarts on every keystroke, and the timestamp check throttles writes. Keystrokes
    // at 0 s, 1 s, 2.5 s and 3.2 s write at 0 s and 3.2 s only.
    LaunchedEffect(input) {
        // Blank input never writes, so clearing the field after a send does not mark the user as
        // typing.
        if (input.isBlank() || threadId.isBlank() || System.currentTimeMillis() - typedAt < 3000L) return@LaunchedEffect
        typedAt = System.currentTimeMillis()
        runCatching { setTyping(threadId) }
    }

    // an existing conversation always allows writing; otherwise ask the repo
    LaunchedEffect(other?.uid, messages?.isEmpty()) {
        // While messages is still null, isNullOrEmpty is true and Repo.canMessage is consulted.
        // When a non-empty list arrives the key changes and ok becomes true without asking.
        val p = other ?: return@LaunchedEffect
        val ok = !messages.isNullOrEmpty() || Repo.canMessage(p)
        allowed = ok
        // The thread is opened only when messaging is allowed; failures are ignored.
        if (ok) runCatching { Repo.openThread(p) }
    }

    if (showReport) ReportDialog("thread", otherUid, "", other?.display() ?: "") { showReport = false }
    // other is a delegated property, so Kotlin cannot smart-cast it after the null check; the !!
    // relies on that check in the same condition.
    if (showRate && other != null) RateDialog(other!!) { showRate = false }
    // Choosing the current theme only closes the sheet. A new id is saved on the thread and also
    // sent as a "theme" message carrying the id as its media value.
    if (showThemePicker) ThemePickerSheet(theme.id, { showThemePicker = false }) { id ->
        showThemePicker = false
        if (id != theme.id) {
            scope.launch { runCatching { Repo.setThreadTheme(threadId, id) } }
            send("", id, "theme")
        }
    }
    // A new quick reaction is stored on the thread and announced like a theme.
    if (showQuick) AlertDialog(onDismissRequest = { showQuick = false }, title = { Text(tr("quick_title")) },
        text = { Column { Text(tr("quick_sub")); StickerGrid { code ->
            showQuick = false
            // Like a theme change, the new quick code is saved on the thread and announced as a
            // "quick" message with the code as its media value.
            scope.launch { runCatching { Repo.setQuick(threadId, code) } }
            send("", code, "quick")
        } } }, confirmButton = { TextButton({ showQuick = false }) { Text(tr("close")) } })

    onceOpen?.let { msg ->
        OnceViewer(msg.image) {
            // The viewer closes first, then the message is marked opened in the background.
            onceOpen = null
            scope.launch { markMessageOpened(threadId, msg) }
        }
    }

    // message actions popup
    actionsFor?.let { msg ->
        MessageActions(
            msg,
            { actionsFor = null },
            { e ->
                actionsFor = null
                // Passes the user's current reaction from msg.reactions, keyed by Repo.uid and
                // null when absent, along with the picked e.
                scope.launch { reactToMessage(threadId, msg, msg.reactions[Repo.uid], e, context) }
            },
            { replyTo = msg; actionsFor = null },
            { editing = msg; input = msg.text; actionsFor = null },
            {
                actionsFor = null
                scope.launch { unsendMessage(threadId, msg, context) }
            },
            { msg.image?.let { saveMedia(listOf(it)) }; actionsFor = null },
            thread?.pinned?.contains(msg.id) == true,
            thread != null,
            {
                // The thread is captured once so the pinned check and the launched call use the
                // same snapshot. The message is pinned when absent from pinned and unpinned
                // otherwise.
                val t = thread
                actionsFor = null
                if (t != null) scope.launch { pinMessage(threadId, msg, msg.id !in t.pinned, context) }
            },
            { forwardOf = msg; actionsFor = null },
            { actionsFor = null; scope.launch { runCatching { Repo.deleteMessage(threadId, msg.id) }.onFailure { context.toast(it.errMsg()) } } },
        )
    }

    // Stacks the themed background, the main column, and the details panel that slides over both.
    Box(Modifier.fillMaxSize()) {
        ChatBackground(theme)
        // disappearing-message duration for this chat
        if (showDisappearing) AlertDialog(
            onDismissRequest = { showDisappearing = false },
            confirmButton = { TextButton(onClick = { showDisappearing = false }) { Text(tr("done")) } },
            title = { Text(tr("dai_title")) },
            text = {
                val cur = thread?.disappearing ?: 0L
                Column {
                    // Durations are in seconds: 0 is off, 86,400 one day, 604,800 one week, and
                    // 7,776,000 ninety days.
                    listOf(0L to tr("dai_off"), 86_400L to tr("dai_day"),
                        7L * 86_400 to tr("dai_week"), 90L * 86_400 to tr("dai_90d")).forEach { (sec, l) ->
                        Row(Modifier.fillMaxWidth().clickable {
                            showDisappearing = false
                            // The dialog closes before the write finishes. The check mark compares
                            // each option with thread.disappearing, which defaults to 0, so "off"
                            // is marked until the thread loads.
                            scope.launch { runCatching { Repo.setDisappearing(threadId, sec) } }
                        }.padding(vertical = 10.dp)) {
                            Text(l, modifier = Modifier.weight(1f))
                            if (cur == sec) Text("✓", color = MaterialTheme.colorScheme.primary) }
                    } }
            })
        // imePadding lifts the whole column, list and composer together, above the keyboard.
        Column(Modifier.fillMaxSize().imePadding()) {
            // top bar
            Surface(color = MaterialTheme.colorScheme.surface.copy(alpha = 0.96f), shadowElevation = 2.dp) {
                Row(Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 4.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = { nav.back() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) }
                    Column(Modifier.weight(1f).clickable { showDetails = true }) {
                        Text(thread?.shownName(other?.display() ?: "") ?: other?.display() ?: "",
                            fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        // The typing label replaces the presence label. When presenceLabel yields
                        // null, the ?.let chain shows no second line.
                        if (otherTyping) Text(tr("typing"), style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.primary)
                        else other?.let { presenceLabel(it, now) }?.let { Text(it, style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant) }
                    }
                    Box {
                        IconButton(onClick = { showMenu = true }) { Icon(Icons.Default.MoreVert, null) }
                        DropdownMenu(expanded = showMenu, onDismissRequest = { showMenu = false }) {
                            DropdownMenuItem(text = { Text(tr("theme")) }, onClick = { showMenu = false; showThemePicker = true })
                            DropdownMenuItem(text = { Text(tr("nickname")) }, onClick = { showMenu = false; showNick = true })
                            DropdownMenuItem(text = { Text(tr("rate")) }, onClick = { showMenu = false; showRate = true })
                            DropdownMenuItem(text = { Text(tr("report")) }, onClick = { showMenu = false; showReport = true })
                            DropdownMenuItem(text = { Text(tr("delete_chat")) }, onClick = { showMenu = false; showDelete = true })
                        }
                    }
                }
            }
            // pinned-message banner
            val pins = thread?.pinned ?: emptyList()
            // Only the most recently pinned id is shown, and only if that message is loaded and
            // not deleted. If the newest pin was deleted, no banner shows even when other pins
            // exist.
            val pinMsg = pins.lastOrNull()?.let { pid -> messages?.firstOrNull { it.id == pid && !it.deleted } }
            if (pinMsg != null) Surface(color = MaterialTheme.colorScheme.surfaceContainerHigh.copy(alpha = 0.97f)) {
                // A tap sets jumpTo, which the LaunchedEffect below resolves to a list index.
                Row(Modifier.fillMaxWidth().clickable { jumpTo = pinMsg.id }.padding(horizontal = 14.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    Text(tr("pinned"), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
                    Spacer(Modifier.width(8.dp))
                    Text(pinMsg.text, Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.bodySmall)
                    if (pins.size > 1) Text("${pins.size}", style = MaterialTheme.typography.labelSmall)
                }
            }
            // local clear-chat marker — messages at/before it are hidden
            val clearedAt = thread?.myCleared ?: 0L
            // The comparison is strict: with clearedAt 5,000, a message created at 5,000 is hidden
            // and one at 5,001 shows.
            val chrono = (messages ?: emptyList()).let { ms ->
                if (clearedAt > 0) ms.filter { it.createdAt > clearedAt } else ms }
            // Theme announcements are skipped, so changing the theme does not take over the read
            // receipt from the last real message.
            val lastMine = chrono.lastOrNull { it.uid == Repo.uid && it.kind != "theme" }
            // Seen when the other side's last read time is at or after that message's createdAt;
            // 1,000 against 1,000 counts as seen.
            val seen = lastMine != null && (thread?.otherLastRead ?: 0L) >= lastMine.createdAt
            // Rebuilt only when chrono changes; each item receives it for lookups by message id.
            val byId = remember(chrono) { chrono.associateBy { it.id } }

            // Index-based scroll (newest at index 0): anchor at newest on entry and on new
            // messages near the bottom; jump to a message on request.
            val listState = rememberLazyListState()
            val newestId = chrono.lastOrNull()?.id
            // Reset per thread, so switching threads lands on the newest message without
            // animation.
            var firstScroll by remember(threadId) { mutableStateOf(true) }
            LaunchedEffect(jumpTo) {
                val target = jumpTo ?: return@LaunchedEffect
                // item index counting the typing row and the day dividers
                var idx = if (otherTyping) 1 else 0
                var found = -1
                for (i in chrono.indices.reversed()) {
                    val m = chrono[i]
                    if (m.id == target) { found = idx; break }
                    val prev = chrono.getOrNull(i - 1)
                    idx += if (prev != null && sameDay(prev.createdAt, m.createdAt)) 1 else 2
                }
                // jumpTo is cleared even when the id is not found, so the same id can be requested
                // again later.
                jumpTo = null
                if (found < 0) return@LaunchedEffect
                firstScroll = false
                listState.scrollToItem(found, -200)
                // The target message is flagged for 1,600 ms, then the flag is cleared.
                flashId = target
                delay(1600)
                flashId = null
            }
            // Runs when the newest id or the typing row changes. It scrolls to index 0 on first
            // entry, when the newest message is the user's own, or when the user is within the
            // first four items (index 3 or less). Otherwise a reader looking at older messages
            // keeps their place.
            LaunchedEffect(newestId, otherTyping) {
                if (newestId == null) return@LaunchedEffect
                // last() cannot throw here because a non-null newestId means chrono is not empty.
                val last = chrono.last()
                if (firstScroll || last.uid == Repo.uid || listState.firstVisibleItemIndex <= 3) {
                    if (firstScroll) listState.scrollToItem(0) else listState.animateScrollToItem(0)
                    firstScroll = false
                }
            }

            // newest-first list; each message is followed by a day divider where the day changes
            LazyColumn(Modifier.weight(1f), state = listState,
                contentPadding = PaddingValues(horizontal = 10.dp, vertical = 12.dp), reverseLayout = true) {
                // In reverse layout, index 0 sits at the bottom, so the typing bubble appears
                // beneath the newest message.
                if (otherTyping) item(key = "typing") { TypingBubble(theme) }
                for (i in chrono.indices.reversed()) {
                    val m = chrono[i]
                    // Items are keyed by message id so they keep their state across list updates.
                    // Dividers use a "day:" prefix so their keys cannot collide with message ids.
                    item(key = m.id) {
                        chatMessageItem(
                            m = m, byId = byId, t = theme, chatName = title, other = other,
                            lastMine = lastMine, peerRead = seen,
                            flash = m.id == flashId,
                            onLongPress = { actionsFor = m },
                            onReply = { replyTo = m },
                            onImage = { url -> viewer = url },
                            onWall = { urls, start -> wallGalleryOf = urls to start },
                            onOnce = { onceOpen = m },
                            onRate = { showRate = true },
                            onReact = { e -> scope.launch { reactToMessageSafely(m, threadId, e) } },
                        )
                    }
                    val prev = chrono.getOrNull(i - 1)
                    // In reverse layout, an item emitted after a message appears above it. The
                    // divider therefore heads the first message of each day, including the oldest
                    // message in the list.
                    if (prev == null || !sameDay(prev.createdAt, m.createdAt)) item(key = "day:${m.id}") {
                        Box(Modifier.fillMaxWidth().padding(vertical = 8.dp), contentAlignment = Alignment.Center) {
                            Text(dayLabel(m.createdAt), style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                    }
                }
            }

            // Each picker returns an uploading flag and a launcher. The multi picker sends every
            // picked item as its own image message, with the item's toString() as the media value.
            val (multiUploading, pickImages) = rememberMultiImagePicker { items -> items.forEach { send("", it.toString(), "image") } }
            val (oneUploading, pickImage) = rememberImagePicker { url -> send("", url, "image") }
            // A separate picker sends its result with kind "once", which the list opens through
            // onOnce.
            val (onceUploading, pickOnce) = rememberImagePicker { url -> send("", url, "once") }

            when {
                // An incoming request replaces the composer with Block, Decline and Accept
                // buttons.
                incoming -> Surface(tonalElevation = 3.dp) {
                    Column(Modifier.fillMaxWidth().navigationBarsPadding().padding(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(tr("msg_request"), textAlign = TextAlign.Center)
                        Spacer(Modifier.height(8.dp))
                        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            TextButton(onClick = { scope.launch { blockAndGoBack(nav, otherUid, threadId) } }) { Text(tr("block")) }
                            OutlinedButton(onClick = { scope.launch { declineAndGoBack(nav, context, threadId) } }) { Text(tr("decline")) }
                            Button(onClick = { scope.launch { acceptThreadAndReport(context, threadId) } }) { Text(tr("accept")) }
                        }
                    }
                }
                (declined && thread?.requester == Repo.uid) || isBlocked || allowed == false ||
                    myProfile?.bannedNow() == true -> Surface(tonalElevation = 2.dp) {
                    // Blocked is reported first, then a ban; a declined request from the requester
                    // and a false permission check both show the generic notice.
                    Text(
                        when {
                            isBlocked -> tr("you_blocked")
                            myProfile?.bannedNow() == true -> tr("banned")
                            else -> tr("msg_notallow_composer")
                        },
                        Modifier.fillMaxWidth().navigationBarsPadding().padding(18.dp),
                        textAlign = TextAlign.Center, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
                }
                else -> Column(Modifier.navigationBarsPadding()) {
                    if (editing != null) Surface(color = MaterialTheme.colorScheme.surface, tonalElevation = 2.dp) {
                        // The banner receives the editing and input states so it can clear both
                        // itself.
                        EditingBanner(theme, editingState, inputState)
                    }
                    replyTo?.let { r ->
                        Surface(color = MaterialTheme.colorScheme.surface, tonalElevation = 2.dp) { ReplyBanner(theme, r, title, replyToState) }
                    }
                    // While recording, the panel replaces the input row. When it invokes its
                    // callback the recorder stops, and a null file sends nothing.
                    if (recording) Surface(tonalElevation = 3.dp) {
                        RecordingPanel(recorder, recordingState) {
                            recording = false
                            val file = recorder.stop()
                            if (file != null) {
                                // uploading disables the round button and shows a spinner on it
                                // until the voice upload ends. A failed upload shows a toast and
                                // sends nothing.
                                uploading = true
                                scope.launch {
                                    val url = runCatching { Repo.uploadVoice(file) }.getOrNull()
                                    uploading = false
                                    if (url != null) send("", url, "voice")
                                    else Toast.makeText(context, tr("send_failed"), Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    } else Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.Bottom) {
                        Surface(Modifier.weight(1f), shape = RoundedCornerShape(26.dp),
                            color = MaterialTheme.colorScheme.surface, shadowElevation = 3.dp) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // Toggles the reaction-and-sticker tray shown below the input row.
                                IconButton(onClick = { showTray = !showTray }) { Icon(Icons.Default.Face, null) }
                                // Images and GIFs from the keyboard go out as stickers.
                                RichInput(input, { input = it }, Modifier.weight(1f).padding(vertical = 6.dp), tr("message"), 5,
                                    MaterialTheme.colorScheme.onSurface) { uri, mime ->
                                    scope.launch { uploadStickerAndSend(scope, context, uri, mime, replyToState, threadId, otherUid, otherState, inputState) }
                                }
                                // A spinner replaces the attach button while any of the three
                                // pickers is uploading.
                                if (multiUploading || oneUploading || onceUploading) CircularProgressIndicator(
                                    Modifier.padding(12.dp).size(20.dp), strokeWidth = 2.dp)
                                else Box {
                                    IconButton(onClick = { showAttach = true }) { Icon(Icons.Default.Add, null) }
                                    DropdownMenu(expanded = showAttach, onDismissRequest = { showAttach = false }) {
                                        DropdownMenuItem(text = { Text(tr("photo")) }, onClick = { showAttach = false; pickImage() })
                                        DropdownMenuItem(text = { Text(tr("photos")) }, onClick = { showAttach = false; pickImages() })
                                        DropdownMenuItem(text = { Text(tr("once_photo")) }, onClick = { showAttach = false; pickOnce() })
                                    }
                                }
                            }
                        }
                        Spacer(Modifier.width(6.dp))
                        val blank = input.isBlank()
                        val hasText = !blank
                        // Falls back to QUICK_DEFAULT when the thread has no quick value or a
                        // blank one.
                        val quick = thread?.quick?.takeIf { it.isNotBlank() } ?: QUICK_DEFAULT
                        // quick emoji and timer, shown while nothing is typed
                        AnimatedVisibility(blank && editing == null) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                IconButton(onClick = { showDisappearing = true }) { Text("\u23F3", fontSize = 20.sp) }
                                // The quick value is split on '_' (as STICKER_CODES are) and each part is parsed as a
                                // hexadecimal code point. If any part is not valid hex or is not a
                                // valid code point, the raw string is used instead. It goes out as
                                // a text message.
                                val quickEmoji = runCatching {
                                    // Example: "41_42" parses to code points 0x41 and 0x42 and
                                    // joins to "AB"; "zz" fails to parse and is shown as "zz".
                                    quick.split('_').joinToString("") { String(Character.toChars(it.toInt(16))) }
                                }.getOrDefault(quick)
                                // sending blocks repeat taps until the returned Job completes,
                                // whether the send succeeded or failed.
                                IconButton(enabled = !sending, onClick = {
                                    sending = true
                                    send(quickEmoji).invokeOnCompletion { sending = false }
                                }) { Text(quickEmoji, fontSize = 22.sp) }
                            }
                        }
                        if (blank && editing == null) Spacer(Modifier.width(2.dp))
                        // One button with two roles: with text it sends or saves an edit, and with
                        // a blank input it starts voice recording. It is disabled while sending or
                        // uploading.
                        Box(Modifier.size(50.dp).clip(CircleShape).background(theme.mineBrush)
                            .clickable(enabled = !sending && !uploading) {
                                if (hasText) {
                                    val e = editing
                                    if (e != null) {
                                        // In an edit, the banner and input are cleared before the
                                        // edit launches with the trimmed text. A new send passes
                                        // the trimmed input, which equals the trimmed field, so
                                        // send clears the field too.
                                        val newText = input.trim()
                                        editing = null
                                        input = ""
                                        scope.launch { editMessageAndReport(context, threadId, e, newText) }
                                    } else send(input.trim())
                                } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                                    == PackageManager.PERMISSION_GRANTED) {
                                    // Recording starts at once when the permission is already
                                    // held; otherwise the launcher asks, and its callback starts
                                    // recording if granted.
                                    recorder.start()
                                    recording = true
                                } else micPermission.launch(Manifest.permission.RECORD_AUDIO)
                            }, contentAlignment = Alignment.Center) {
                            // The spinner shows during a voice upload; otherwise the icon animates
                            // between send and mic as text appears or clears.
                            if (uploading) CircularProgressIndicator(Modifier.size(20.dp), color = theme.mineText)
                            else AnimatedContent(hasText, label = "sendmic") { text ->
                                Icon(if (text) Icons.AutoMirrored.Filled.Send else Icons.Default.Mic, null, tint = theme.mineText)
                            }
                        }
                    }
                    AnimatedVisibility(showTray) {
                        // A tray pick is sent as an ordinary text message, not as a reaction to a
                        // message; a sticker goes out as a sticker message.
                        Column {
                            // Both a tray pick and a sticker close the tray before sending.
                            ReactionPicker { e -> showTray = false; send(e) }
                            StickerPanel(260.dp, true) { id -> showTray = false; send("", id, "sticker") }
                        }
                    }
                }
            }
        }
        // chat details panel, sliding in from the side
        AnimatedVisibility(showDetails, enter = slideInHorizontally { it } + fadeIn(),
            exit = slideOutHorizontally { it } + fadeOut()) {
            // The panel reuses this screen's flags and actions. Asking for a rating sends an empty
            // "rate_request" message, and quoting a message jumps to it through jumpTo.
            ChatInfoPanel(theme, nav, otherUid, title, other, thread, messages, now, isBlocked,
                onClose = { showDetails = false }, onTheme = { showThemePicker = true }, onNick = { showNick = true }, onQuick = { showQuick = true },
                onAskRating = { send("", kind = "rate_request") }, onRate = { showRate = true },
                onBlock = { scope.launch { runCatching { Repo.toggleBlock(otherUid) } } },
                onReport = { showReport = true }, onDelete = { showDelete = true }, onQuote = { m -> jumpTo = m.id },
                onMute = { showMute = true }, onUnmute = { scope.launch { unmuteThread(threadId, context) } })
        }
    }
}

// ── Reaction picker strip ──
@Composable private fun ReactionPicker(onPick: (String) -> Unit) {
    // Scrolls horizontally so all reactions stay reachable on narrow screens.
    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        // Each reaction is a 40 dp circular tap target that hands its string to onPick.
        MSG_REACTIONS.forEach { e ->
            Box(Modifier.size(40.dp).clip(CircleShape).clickable { onPick(e) }, contentAlignment = Alignment.Center) {
                Text(e, fontSize = 20.sp) }
        }
    }
}
