/*
 * Builds the neighbourhood help-request board and the leaderboard. RequestsBoardScreen collects
 * Repo.helpRequests, shows each request through BoardItemContent, and holds the new-request
 * dialog's open flag, text and emoji as state objects handed to postHelpRequest. RequestCard uses
 * my profile and staff status to choose which actions to show and runs them in its own coroutine
 * scope. LeaderboardScreen loads three rankings at the same time, each null until loaded and empty
 * on failure, and shows the one picked by the tab. LeaderRow, Medal and GroupAvatar draw the
 * ranked entries.
 */
package zone

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VolunteerActivism
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * The first emoji is the default for a new request; ChipRow gets each emoji as both its key and
 * its label.
 */
private val REQ_EMOJIS = listOf("🙏", "🔩", "🪵", "🌾", "🐄")

/** The neighbourhood board: live help requests, a new request, offers of help. */
@Composable
fun RequestsBoardScreen() {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // The board starts empty and updates whenever Repo.helpRequests emits, with this producer
    // scope handed to the collector.
    val list by produceState(emptyList<Repo.HelpReq>()) { Repo.helpRequests().collect(BoardListCollector(this)) }
    // These are state objects, not delegated vars, because they are passed whole to
    // postHelpRequest.
    val adding = remember { mutableStateOf(false) }
    val text = remember { mutableStateOf("") }
    val emoji = remember { mutableStateOf(REQ_EMOJIS[0]) }
    Column(Modifier.fillMaxSize()) {
        TopBar(tr("req_board"), Nav::back)
        Box(Modifier.weight(1f)) {
            if (list.isEmpty()) EmptyState(Icons.Filled.VolunteerActivism, tr("req_empty"), tr("req_empty_hint"))
            else LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 88.dp)) {
                // Items are keyed by request id, so cards keep their busy state when the list
                // reorders.
                items(list.size, BoardItemsKey({ (it as Repo.HelpReq).id }, list), BoardItemsContentType(BoardItemsNullKey, list)) {
                    BoardItemContent(list, it)
                }
            }
            // The button floats over the list's bottom end; the list's 88 dp bottom padding lets
            // the last card scroll clear of it.
            ExtendedFloatingActionButton(ComposableSingletonsMore.newRequestText, ComposableSingletonsMore.addIcon,
                { adding.value = true }, Modifier.align(Alignment.BottomEnd).padding(16.dp))
        }
    }
    // Dismissing or cancelling only closes the dialog; the typed text and chosen emoji stay for
    // the next opening.
    if (adding.value) AlertDialog(
        onDismissRequest = { adding.value = false },
        title = ComposableSingletonsMore.newRequestTitle,
        text = {
            Column {
                ChipRow(REQ_EMOJIS.map { it to it }, emoji.value) { emoji.value = it }
                // Publish stays disabled until this text is non-blank.
                OutlinedTextField(text.value, { text.value = it }, label = ComposableSingletonsMore.requestWhatTitle,
                    placeholder = ComposableSingletonsMore.requestHintText)
            }
        },
        confirmButton = {
            TextButton({ scope.launch { postHelpRequest(ctx, text, emoji, adding) } }, enabled = text.value.isNotBlank(),
                content = ComposableSingletonsMore.publishButtonLabel)
        },
        dismissButton = { TextButton({ adding.value = false }, content = ComposableSingletonsMore.cancelButtonLabel) },
    )
}

/** One request: its owner marks it done or reopens it, others offer help; the owner and staff delete it. */
@Composable
fun RequestCard(req: Repo.HelpReq) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    // Collected as state so the card recomposes when my profile arrives; while it is null, mine is
    // false and no owner actions show.
    val me by Repo.myProfile.collectAsState()
    val mine = req.uid == me?.uid
    // Whole hours left, rounded down and never below 0: 5,400,000 ms left gives 1, and an expired
    // request gives 0.
    val hours = ((req.expiresAt - System.currentTimeMillis()) / 3_600_000L).coerceAtLeast(0)
    Card(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp)) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Avatar(req.name, req.avatar, 36.dp)
                Spacer(Modifier.width(8.dp))
                Column(Modifier.weight(1f)) {
                    Text(req.name, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // req_left is used as a format string that takes the hour count.
                    Text(if (req.done) tr("req_done") else tr("req_left").format(hours), style = MaterialTheme.typography.labelSmall)
                }
                // Delete shows for the owner or staff only.
                if (mine || Repo.isStaff()) IconButton({ scope.launch { deleteHelp(req) } }, content = ComposableSingletonsMore.deleteIcon)
            }
            Text("${req.emoji} ${req.text}", Modifier.padding(vertical = 8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${req.helpers} " + tr("req_helpers"), Modifier.weight(1f), style = MaterialTheme.typography.labelMedium)
                // The owner gets a done or reopen toggle; others can offer help only while the
                // request is open. busy is set before the launch so the button disables at once.
                // Nothing here resets busy; it is handed to offerHelpAndOpenChat.
                if (mine) TextButton({ scope.launch { toggleHelpDone(req) } }) { Text(tr(if (req.done) "req_reopen" else "req_mark_done")) }
                else if (!req.done) Button({ busy.value = true; scope.launch { offerHelpAndOpenChat(req, ctx, busy) } },
                    enabled = !busy.value, content = ComposableSingletonsMore.canHelpLabel)
            }
        }
    }
}

/** Helpers by best answers, top rated profiles and biggest groups. */
@Composable
fun LeaderboardScreen() {
    // tab holds "helpers", "rated" or "groups", and any other value falls to the groups branches.
    var tab by remember { mutableStateOf("helpers") }
    // Each ranking is null while loading and empty on failure, so a failure shows the empty state
    // instead of a spinner.
    val helpers by produceState<List<Repo.Leader>?>(null) { value = runCatching { Repo.topHelpers() }.getOrElse { emptyList() } }
    val rated by produceState<List<Profile>?>(null) { value = runCatching { Repo.topRated() }.getOrElse { emptyList() } }
    val groups by produceState<List<Group>?>(null) { value = runCatching { Repo.topGroups() }.getOrElse { emptyList() } }
    // Only the current tab's list decides the state: if helpers has 4 entries and groups is still
    // loading, the helpers tab shows rows and the groups tab shows a spinner.
    val size = when (tab) { "helpers" -> helpers?.size; "rated" -> rated?.size; else -> groups?.size }
    Column(Modifier.fillMaxSize()) {
        TopBar(tr("leaders"), Nav::back)
        ChipRow(listOf("helpers" to tr("lb_helpers"), "rated" to tr("lb_rated"), "groups" to tr("lb_groups")), tab,
            Modifier.padding(horizontal = 12.dp)) { tab = it }
        // The hint key is built from the tab, for example lb_rated_hint.
        Text(tr("lb_${tab}_hint"), Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
        when (size) {
            null -> LoadingBox()
            0 -> ComposableSingletonsMore.emptyState()
            else -> LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(horizontal = 8.dp)) {
                // This branch runs only when size is non-null, meaning the current tab's list has
                // loaded; the !! below rely on that.
                when (tab) {
                    "helpers" -> helpers!!.let { l ->
                        items(l.size, LeaderItemKey({ _, x -> (x as Repo.Leader).uid }, l), LeaderItemContentType(l)) { LeaderItemContent(l)(this, it) }
                    }
                    "rated" -> rated!!.let { l ->
                        items(l.size, ProfileItemKey({ _, x -> (x as Profile).uid }, l), ProfileItemContentType(l)) { ProfileItemContent(l)(this, it) }
                    }
                    else -> groups!!.let { l ->
                        items(l.size, LeaderItemKey({ _, x -> (x as Group).id }, l), LeaderItemContentType(l)) { GroupItemContent(l)(this, it) }
                    }
                }
            }
        }
    }
}

/** A ranked person: medal, picture, name (or [name] while the profile is missing) and the score line. */
@Composable
fun LeaderRow(rank: Int, p: Profile?, name: String, sub: String, onClick: () -> Unit) {
    // The row is clipped before clickable so the press ripple keeps the rounded corners.
    Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).clickable(onClick = onClick).padding(10.dp),
        Arrangement.Start, Alignment.CenterVertically) {
        Medal(rank)
        Spacer(Modifier.width(10.dp))
        // Without a profile, name gives the initial and the avatar is an empty string.
        Avatar(p?.display() ?: name, p?.avatar ?: "", 46.dp)
        Spacer(Modifier.width(10.dp))
        Text(p?.display() ?: name, Modifier.weight(1f), fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 1)
        Text(sub, style = MaterialTheme.typography.labelMedium)
    }
}

/** Gold, silver and bronze for the first three rows (0-based [rank]), the place number after them. */
@Composable
fun Medal(rank: Int) {
    Box(Modifier.width(32.dp), contentAlignment = Alignment.Center) {
        // rank 0 to 2 gets a medal; rank 3 shows "4".
        if (rank < 3) Text(listOf("🥇", "🥈", "🥉")[rank], fontSize = 22.sp)
        else Text("${rank + 1}", fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** A group's picture, or its name's first letter, [size] dp wide. */
@Composable
fun GroupAvatar(g: Group, size: Int) = Avatar(g.name, g.avatar, size.dp)
