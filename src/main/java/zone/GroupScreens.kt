/*
 * Builds the group screens: the groups list with search, one group's page with its posts, members,
 * events and join requests, a three-step dialog for adding an event, and the create or edit form.
 * Many write actions go through groupScreenRun with a busy flag the screen shares, so a second tap
 * is ignored while one runs and a failure ends as a toast. Small classes such as PinAction and
 * MemberAction implement () -> Unit and capture the ids, scope and busy flag they need, so they
 * can be passed as click callbacks. GroupScreen reads the group, members, posts, events and
 * requests as separate Repo flows, each keyed on the group id.
 */
package zone

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import zone.ComposableSingletonsGroups as L

/** Runs a group action once at a time; a failure becomes a toast. */
internal fun groupScreenRun(scope: CoroutineScope, busy: MutableState<Boolean>, ctx: Context, block: suspend () -> Unit) {
    // The check and the set both happen before the coroutine starts, so a second tap that arrives
    // while the first action runs sees busy and returns.
    if (busy.value) return
    busy.value = true
    // busy is cleared after block whether it returned or threw, because runCatching holds the
    // error and the toast runs first.
    scope.launch { runCatching { block() }.onFailure { toast(ctx, errMsg(it)) }; busy.value = false }
}

/** The member's role as shown under a name; a plain member shows none. */
fun roleLabel(role: String): String = when (role) {
    "owner" -> tr("g_owner")
    "admin" -> tr("g_admin")
    "moderator" -> tr("g_moderator")
    else -> ""
}

/** (emoji, label) badges of member [uid] who joined at [at]; the group's "badges" map names the holder of each award. */
fun memberBadges(g: Group, uid: String, at: Long): List<Pair<String, String>> = buildList {
    // Badges come in a fixed order: founder, active, helper, new. A member can hold several.
    if (uid == g.ownerUid) add("👑" to tr("gb_founder"))
    if (g.badges["active"] == uid) add("🔥" to tr("gb_active"))
    if (g.badges["helper"] == uid) add("🤝" to tr("gb_helper"))
    // "New" means joined within the last seven days: at = now − 3 days qualifies, now − 8 days
    // doesn't.
    if (at > System.currentTimeMillis() - 7 * DAY) add("🌱" to tr("gb_new"))
}

/** Pins the post in the group, or takes the pin off. */
internal class PinAction(private val gid: String, private val pinned: Boolean, private val post: Post, private val scope: CoroutineScope,
                         private val busy: MutableState<Boolean>, private val ctx: Context) : () -> Unit {
    /**
     * pinned is the current state: a pinned post is unpinned by passing null, otherwise its id
     * becomes the group's pin.
     */
    override fun invoke() = groupScreenRun(scope, busy, ctx) { Repo.pinGroupPost(gid, if (pinned) null else post.id) }
}

/**
 * The label follows the same pinned flag, so the chip names what a tap will do.
 */
fun PinChipLabel(pinned: Boolean): @Composable () -> Unit = { Text(tr(if (pinned) "unpin" else "g_pin")) }

/** Mutes the post's author in the group for a day, or lifts the mute. */
internal class MemberAction(private val gid: String, private val post: Post, private val m: GroupMember, private val ctx: Context,
                            private val scope: CoroutineScope, private val busy: MutableState<Boolean>) : () -> Unit {
    /**
     * Passes 0 to GroupScreenMuteAction while the author is muted, to lift the mute, otherwise 1.
     */
    override fun invoke() = GroupScreenMuteAction(gid, m, ctx, scope, busy).invoke(if (m.mutedNow()) 0 else 1)
}

/**
 * Reads mutedNow like MemberAction, so the label and the action always agree.
 */
fun MemberChipLabel(m: GroupMember): @Composable () -> Unit = { Text(tr(if (m.mutedNow()) "unmute_user" else "mute_1d")) }

internal class GroupScreenEventRemoveAction(private val gid: String, private val ev: GroupEvent, private val scope: CoroutineScope,
                                            private val busy: MutableState<Boolean>, private val ctx: Context) : () -> Unit {
    /**
     * Runs through groupScreenRun, so deleting an event shares the screen's busy flag.
     */
    override fun invoke() = groupScreenRun(scope, busy, ctx) { Repo.deleteGroupEvent(gid, ev.id) }
}

@Composable
fun ExploreTile(emoji: String, title: String, sub: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // clip comes before background and clickable, so the fill and the ripple keep the rounded
    // corners; the caller's modifier comes first, so a size set there applies to the whole tile.
    Column(modifier.clip(RoundedCornerShape(16.dp)).background(MaterialTheme.colorScheme.surfaceVariant).clickable(onClick = onClick).padding(12.dp)) {
        Text(emoji, style = MaterialTheme.typography.headlineSmall)
        Text(title, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(sub, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 2)
    }
}

/** A group in a list: picture, name, @handle, privacy and members; opens the group. */
@Composable
fun GroupRow(g: Group) {
    Row(Modifier.fillMaxWidth().clickable { Nav.go(Route.Group(g.id)) }.padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        GroupAvatar(g, 48)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(g.name, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // listOfNotNull drops a blank handle; any privacy other than "private" reads as
            // public.
            Text(listOfNotNull(g.handle.takeIf { it.isNotBlank() }?.let { "@$it" }, tr(if (g.privacy == "private") "g_private" else "g_public"),
                "${g.memberCount} " + tr("g_members")).joinToString(" · "), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** Groups tab: search, explore tiles, game events, my groups, then the others. */
@Composable
fun GroupsScreen() {
    val user by Repo.user.collectAsState()
    var q by remember { mutableStateOf("") }
    // all is collected for the screen's whole life; mine is keyed on the uid, so signing in or out
    // reloads it.
    val all by produceState(emptyList<Group>()) { Repo.groups().collect(GroupsScreenGroupsCollector(this)) }
    val mine by produceState(emptyList<Group>(), user?.uid) { Repo.myGroups().collect(GroupsScreenGroupsCollector(this)) }
    // Every group that isn't in mine, matched by id; worked out again on each recomposition.
    val others = all.filter { g -> mine.none { it.id == g.id } }
    // Name, @handle or #neighborhood tag; an exact handle comes first.
    val qq = q.trim().removePrefix("@").removePrefix("#")
    // Matches the name after searchNorm on both sides, the handle by prefix in lower case, or the
    // tag containing the query in upper case. Typing "@Park" gives qq "Park", which checks handles
    // against "park" and tags against "PARK".
    val found = if (qq.isBlank()) emptyList() else all.filter {
        Repo.searchNorm(it.name).contains(Repo.searchNorm(qq)) || it.handle.startsWith(qq.lowercase()) || it.neighborhoodTag.contains(qq.uppercase())
    }.sortedWith(GroupsScreenHandleComparator(qq))
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(start = 12.dp, top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(q, { q = it }, Modifier.weight(1f), placeholder = L.searchGroupsLabel, leadingIcon = L.searchIcon, singleLine = true)
            // The create button is drawn in this Row's scope, to the right of the field.
            L.createGroupAction(this)
        }
        LazyColumn(Modifier.fillMaxSize()) {
            // While a query is typed, only results show; return@LazyColumn skips the tiles and
            // sections below.
            if (qq.isNotBlank()) {
                val row = GroupListItem(found)
                val key = GroupListKey({ (it as Group).id }, found)
                items(found.size, { key(it) ?: it }, GroupListContentType({ "group" }, found)) { row.invoke(this, it) }
                return@LazyColumn
            }
            item { Box(Modifier.padding(12.dp)) { L.exploreTilesItem(this@item) } }
            item(content = L.eventsSectionItem)
            // Each section's title and rows are added only when it has groups.
            if (mine.isNotEmpty()) {
                item(content = L.myGroupsTitle)
                val row = GroupsScreenGroupItem(mine)
                val key = GroupsScreenItemKey({ it.id }, mine)
                items(mine.size, { key(it) ?: it }, GroupsScreenItemContentType(GroupsScreenNoContentType, mine)) { row(this, it) }
            }
            if (others.isNotEmpty()) {
                item(content = L.discoverGroupsTitle)
                val row = GroupsScreenGroupItem2(others)
                val key = GroupsScreenItemKey2({ it.id }, others)
                items(others.size, { key(it) ?: it }, GroupsScreenItemContentType2(GroupsScreenNoContentType, others)) { row(this, it) }
            }
            // The no-groups notice needs both lists empty.
            if (all.isEmpty() && mine.isEmpty()) item(content = L.noGroupsItem)
        }
    }
}

/** A group: header and join state, then its posts, members, events and (for its admins) join requests. */
@Composable
fun GroupScreen(id: String) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val cfgState = Repo.config.collectAsState()
    val user by Repo.user.collectAsState()
    // Read with .value, not by delegate, so g can be smart-cast to non-null after the check below.
    val g = produceState<Group?>(null, id) { Repo.group(id).collect(GroupScreenGroupCollector(this)) }.value
    // Left as a State because itemContent receives the State itself.
    val members = produceState(emptyList<GroupMember>(), id) { Repo.groupMembers(id).collect(GroupScreenMembersCollector(this)) }
    val posts by produceState(emptyList<Post>(), id) { Repo.groupPosts(id).collect(GroupScreenPostsCollector(this)) }
    // Also keyed on the uid, so the pending-request flag follows sign-in changes.
    val requested by produceState(false, id, user?.uid) { Repo.myGroupRequest(id).collect(GroupScreenRequestedCollector(this)) }
    val events by produceState(emptyList<GroupEvent>(), id) { Repo.groupEvents(id).collect(GroupScreenEventsCollector(this)) }
    val requests by produceState(emptyList<GroupMember>(), id) { Repo.groupRequests(id).collect(GroupRequestsCollector(this)) }
    val busy = remember { mutableStateOf(false) }
    var tab by remember { mutableStateOf("posts") }
    // Names the open dialog: "", "rules", "join", "leave" or "event".
    var dialog by remember { mutableStateOf("") }
    var answer by remember { mutableStateOf("") }
    // Until the group loads, only a back bar and a spinner show; every remember above has already
    // run, so the state slots stay the same across this return.
    if (g == null) { Column { TopBar("", Nav::back); LoadingBox() }; return }
    val me = members.value.firstOrNull { it.uid == user?.uid }
    // Managing depends on the viewer's isAdmin member flag; owner-only powers use the group's
    // ownerUid instead.
    val canManage = me?.isAdmin == true
    val isOwnerG = user != null && g.ownerUid == user?.uid
    val isPrivate = g.privacy == "private"
    val gColor = parseHex(g.color, MaterialTheme.colorScheme.primary)
    // Closes any dialog, then a private group gets a request with the answer, and a public one is
    // joined through GroupScreenJoinAction. Both run under busy.
    val join = { u: String, a: String -> dialog = ""; groupScreenRun(scope, busy, ctx) { if (isPrivate) Repo.joinGroup(g, u, a) else GroupScreenJoinAction(g, u).invoke() } }
    // Rules first where the group has some, then the answer to a private group's question.
    val startJoin = { dialog = if (dialog != "rules" && g.rules.isNotBlank()) "rules" else if (isPrivate) "join" else ""; if (dialog == "") join(user!!.uid, "") }
    Column(Modifier.fillMaxSize()) {
        // The edit and add-event menu exists only for managers.
        TopBar(g.name, Nav::back) {
            if (canManage) Box {
                var open by remember { mutableStateOf(false) }
                IconButton({ open = true }, content = L.groupMenuIcon)
                DropdownMenu(open, { open = false }) {
                    DropdownMenuItem(L.editGroupText, { open = false; Nav.go(Route.CreateGroup(id)) }, leadingIcon = L.editGroupIcon)
                    DropdownMenuItem(L.addEventText, { open = false; dialog = "event" }, leadingIcon = L.addEventIcon)
                }
            }
        }
        LazyColumn(Modifier.weight(1f)) {
            item {
                if (g.cover.isNotBlank()) NetImage(g.cover, Modifier.fillMaxWidth().height(140.dp))
                Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    GroupAvatar(g, 64)
                    Spacer(Modifier.width(12.dp))
                    Column {
                        Text(g.name, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, color = gColor)
                        Text(listOf(g.handle.takeIf { it.isNotBlank() }?.let { "@$it" }, g.neighborhoodTag.takeIf { it.isNotBlank() }?.let { "#$it" },
                            (if (isPrivate) "🔒 " + tr("g_private") else tr("g_public")), "${g.memberCount} " + tr("g_members")).filterNotNull().joinToString(" · "),
                            style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
                if (g.desc.isNotBlank()) Text(g.desc, Modifier.padding(horizontal = 16.dp))
                Row(Modifier.padding(16.dp, 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    when {
                        me != null -> {
                            // Members write into the group by passing its id to CreatePost.
                            Button({ Nav.go(Route.CreatePost(null, id)) }, content = L.writePostButtonContent)
                            // The joined button opens the leave confirmation instead of leaving at
                            // once.
                            OutlinedButton({ dialog = "leave" }, content = L.joinedButtonContent)
                        }
                        // Cancelling a request runs outside groupScreenRun, so busy doesn't guard
                        // it and it has its own failure toast.
                        requested -> OutlinedButton({ scope.launch { runCatching { Repo.cancelRequest(id) }.onFailure { toast(ctx, errMsg(it)) } } }, content = L.requestedButtonContent)
                        else -> Button({ if (user == null) Nav.go(Route.Auth) else startJoin() }, enabled = !busy.value) { Text(tr(if (isPrivate) "g_request_join" else "g_join")) }
                    }
                }
                // Tells a muted viewer that they are muted; the check uses mutedNow, so an expired
                // mute shows nothing.
                if (me?.mutedNow() == true) Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                    L.mutedIcon()
                    Text(tr("g_you_muted"), Modifier.padding(start = 4.dp), style = MaterialTheme.typography.bodySmall)
                }
                // The requests chip, with its count, is added only for managers.
                ChipRow(listOf("posts" to tr("posts_tab"), "members" to tr("a_members"), "events" to tr("g_events")) +
                    (if (canManage) listOf("requests" to "${tr("g_requests")} (${requests.size})") else emptyList()), tab, Modifier.padding(12.dp)) { tab = it }
            }
            // Any tab value other than posts, members or events shows the join requests.
            when (tab) {
                "posts" -> {
                    // Ordered by GroupScreenPinnedFirst, which is given the group, on each
                    // recomposition.
                    val list = posts.sortedWith(GroupScreenPinnedFirst(g))
                    // Rows get moderation rights for group moderators or staff, and manage rights
                    // for admins.
                    val row = itemContent(list, g, gColor, me?.isMod == true || Repo.isStaff(), canManage, members, cfgState, scope, ctx, id, busy)
                    // Non-members of a private group who aren't staff see the private notice
                    // instead of posts.
                    if (isPrivate && me == null && !Repo.isStaff()) item(content = L.privateGroupItem)
                    else if (list.isEmpty()) item { EmptyState(Icons.Filled.Groups, tr("g_first_post")) }
                    else items(list.size, GroupItemKey(list) { (it as Post).id }, GroupItemContentType(list, GroupItemNullContentType)) { row.invoke(this, it) }
                }
                "members" -> {
                    val ms = members.value
                    // Keyed by uid, so a row keeps its state when members are added or removed
                    // around it.
                    items(ms.size, GroupScreenItemKeyAt({ (it as GroupMember).uid }, ms)) { i ->
                        MemberRow(g, ms[i], canManage, isOwnerG, GroupScreenSetRoleAction(id, ms[i], scope, busy, ctx),
                            GroupScreenMuteAction(id, ms[i], ctx, scope, busy), GroupScreenRemoveMemberAction(id, ms[i], scope, busy, ctx))
                    }
                }
                "events" -> {
                    // Only managers get the add-event button; it opens the same dialog as the menu
                    // item.
                    if (canManage) item { OutlinedButton({ dialog = "event" }, Modifier.padding(horizontal = 16.dp), content = L.addEventButtonContent) }
                    if (events.isEmpty()) item(content = L.noEventsItem)
                    val row = GroupScreenItemContent(events, canManage, scope, ctx, id, busy)
                    // Both the key and the content-type helper get the same event list as row.
                    items(events.size, GroupScreenItemKeyAt({ (it as GroupEvent).id }, events), GroupScreenItemContentTypeAt(GroupScreenNoContentType, events)) { row.run { invoke(it) } }
                }
                else -> {
                    if (requests.isEmpty()) item { EmptyState(Icons.Filled.Groups, tr("g_no_requests")) }
                    // Each request shows the applicant, their answer to the group's question if
                    // any, and reject and accept buttons.
                    items(requests.size, GroupScreenItemKeyAt({ (it as GroupMember).uid }, requests)) { i ->
                        val r = requests[i]
                        Row(Modifier.fillMaxWidth().padding(16.dp, 8.dp), verticalAlignment = Alignment.CenterVertically) {
                            Avatar(r.name, r.avatar, 44.dp, Modifier.clickable { Nav.go(Route.Profile(r.uid)) })
                            Column(Modifier.weight(1f).padding(horizontal = 10.dp)) {
                                Text(r.name, fontWeight = FontWeight.Bold)
                                if (r.answer.isNotBlank()) Text(r.answer, style = MaterialTheme.typography.bodySmall)
                            }
                            // Approve and decline launch directly, outside busy, and receive the
                            // whole group and request.
                            TextButton({ scope.launch { declineGroupRequest(g, r, ctx) } }, content = L.rejectRequestLabel)
                            Button({ scope.launch { approveGroupRequest(g, r, ctx) } }, content = L.acceptRequestLabel)
                        }
                    }
                }
            }
        }
    }
    // Accepting the rules calls startJoin again: dialog is now "rules", so a private group moves
    // on to "join" and a public one joins at once.
    when (dialog) {
        "rules" -> AlertDialog({ dialog = "" }, { TextButton(startJoin, content = L.acceptRulesLabel) }, title = L.rulesTitle, text = { Text(g.rules) })
        "join" -> AlertDialog({ dialog = "" }, { TextButton({ join(user!!.uid, answer) }, content = L.sendJoinRequestLabel) },
            dismissButton = { TextButton({ dialog = "" }, content = L.cancelJoinLabel) }, title = L.requestJoinTitle, text = {
                Column {
                    if (g.question.isNotBlank()) Text(g.question, fontWeight = FontWeight.Bold)
                    OutlinedTextField(answer, { answer = it }, label = L.joinAnswerLabel)
                }
            })
        "leave" -> AlertDialog({ dialog = "" }, {
            // The dialog closes first; leaving runs outside groupScreenRun, with its own failure
            // toast.
            TextButton({ dialog = ""; scope.launch { runCatching { GroupScreenLeaveAction(id).invoke() }.onFailure { toast(ctx, errMsg(it)) } } }) { Text(tr("g_leave")) }
        }, dismissButton = { TextButton({ dialog = "" }) { Text(tr("cancel")) } }, text = { Text(tr("g_confirm_leave")) })
        "event" -> AddGroupEvent(id, scope, busy, ctx) { dialog = "" }
    }
}

/** Adds a group event in three steps: title, day, then time. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AddGroupEvent(gid: String, scope: CoroutineScope, busy: MutableState<Boolean>, ctx: Context, close: () -> Unit) {
    // step 0 is the title, 1 the day, and any other value the time; all are remembered, so Back
    // keeps what was entered.
    var step by remember { mutableStateOf(0) }
    var title by remember { mutableStateOf("") }
    // The day picker starts on today and the time picker at 20:00.
    val date = rememberDatePickerState(System.currentTimeMillis())
    val time = rememberTimePickerState(20, 0)
    when (step) {
        // Next is enabled only for a non-blank title; dismissing at any step closes the whole
        // flow.
        0 -> AlertDialog(close, { TextButton({ step = 1 }, enabled = title.isNotBlank(), content = L.titleNextLabel) },
            dismissButton = { TextButton(close, content = L.titleCancelLabel) }, title = L.addEventTitle,
            text = { OutlinedTextField(title, { title = it }, placeholder = L.eventTitlePlaceholder, singleLine = true) })
        // Back here returns to the title step.
        1 -> DatePickerDialog(close, { TextButton({ step = 2 }, content = L.dateNextLabel) },
            dismissButton = { TextButton({ step = 0 }, content = L.dateBackLabel) }) { DatePicker(date) }
        else -> AlertDialog(close, {
            TextButton({
                // The picker's day is UTC midnight; the time is taken on that day where the phone is.
                val day = Instant.ofEpochMilli(date.selectedDateMillis ?: System.currentTimeMillis()).atZone(ZoneOffset.UTC).toLocalDate()
                // E.g. picker midnight UTC of a day, hour 20, minute 0, gives 20:00 local time on
                // that same calendar day, even where that UTC midnight is still the previous local
                // day.
                val at = day.atTime(time.hour, time.minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
                // The dialog closes before the save starts; title is read from state at tap time.
                close(); groupScreenRun(scope, busy, ctx) { Repo.addGroupEvent(gid, title, at) }
            }, content = L.saveEventLabel)
        }, dismissButton = { TextButton({ step = 1 }, content = L.timeBackLabel) }, title = L.eventTimeTitle, text = { TimePicker(time) })
    }
}

/** A group event: title and time; its managers can delete it. */
@Composable
fun GroupEventRow(ev: GroupEvent, canManage: Boolean, onRemove: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(16.dp, 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Filled.Event, null, tint = MaterialTheme.colorScheme.primary)
        Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
            Text(ev.title, fontWeight = FontWeight.Bold)
            // Medium date and short time, in the device's default locale and time zone.
            Text(java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT).format(java.util.Date(ev.at)),
                style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // The delete button shows only for managers.
        if (canManage) IconButton(onRemove, content = L.deleteEventIcon)
    }
}

/**
 * A member with role, badges and mute mark. Its managers act on members below them: only the
 * owner names admins or acts on an admin, and nobody acts on the owner or on themself.
 */
@Composable
fun MemberRow(g: Group, m: GroupMember, canManage: Boolean, isOwnerG: Boolean, onRole: (String) -> Unit, onMute: (Int) -> Unit, onRemove: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable { Nav.go(Route.Profile(m.uid)) }.padding(16.dp, 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Avatar(m.name, m.avatar, 44.dp)
        Column(Modifier.weight(1f).padding(horizontal = 10.dp)) {
            Text(m.name, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // roleLabel is blank for a plain member and the filter drops it, so a plain member
            // with no badges gets no second line.
            val line = (listOf(roleLabel(m.role)) + memberBadges(g, m.uid, m.at).map { "${it.first} ${it.second}" }).filter { it.isNotBlank() }
            if (line.isNotEmpty()) Text(line.joinToString("  "), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        if (m.mutedNow()) L.mutedIcon()
        if (canManage && m.uid != Repo.uid && m.role != "owner" && (isOwnerG || !m.isAdmin)) Box {
            var open by remember { mutableStateOf(false) }
            // pick wraps an action so the menu closes before the action runs.
            val pick = { act: () -> Unit -> { open = false; act() } }
            IconButton({ open = true }, content = L.memberMenuIcon)
            DropdownMenu(open, { open = false }) {
                // Each role choice is hidden when the member already holds that role.
                if (isOwnerG && m.role != "admin") DropdownMenuItem(L.makeAdminText, pick { onRole("admin") }, leadingIcon = L.makeAdminIcon)
                if (m.role != "moderator") DropdownMenuItem(L.makeModText, pick { onRole("moderator") }, leadingIcon = L.makeModIcon)
                if (m.role != "member") DropdownMenuItem(L.makeMemberText, pick { onRole("member") }, leadingIcon = L.makeMemberIcon)
                // A muted member gets unmute (0); otherwise a day (1) or a week (7) is passed to
                // onMute.
                if (m.mutedNow()) DropdownMenuItem(L.unmuteText, pick { onMute(0) }, leadingIcon = L.unmuteIcon)
                else {
                    DropdownMenuItem(L.muteDayText, pick { onMute(1) }, leadingIcon = L.muteDayIcon)
                    DropdownMenuItem(L.muteWeekText, pick { onMute(7) }, leadingIcon = L.muteWeekIcon)
                }
                // Removal is offered to every member who gets this menu.
                DropdownMenuItem(L.removeMemberText, pick(onRemove), leadingIcon = L.removeMemberIcon)
            }
        }
    }
}

/** Opens the gallery and puts the uploaded picture's id into [target]. */
@Composable
private fun groupPhotoPicker(ctx: Context, target: MutableState<String>) = rememberCoroutineScope().let { scope ->
    rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) scope.launch {
            // A null uri (pick cancelled) does nothing; compression runs on Dispatchers.IO, and
            // target changes only when the upload succeeds.
            runCatching { Repo.uploadImage(withContext(Dispatchers.IO) { compressImage(ctx, uri) }) }
                .onSuccess { target.value = it }.onFailure { toast(ctx, errMsg(it)) }
        }
    }
}

/** New group, or the settings of group [editId]. */
@Composable
fun CreateGroupScreen(editId: String?) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // For a new group nothing is collected, so existing stays null.
    val existing = produceState<Group?>(null, editId) { if (editId != null) Repo.group(editId).collect(CreateGroupScreenExistingCollector(this)) }
    // Twelve text states in one remembered list; the names below fix each index, and the value
    // list in the LaunchedEffect must use the same order.
    val f = remember { List(12) { mutableStateOf("") } }
    val name = f[0]; val desc = f[1]; val avatar = f[2]; val cover = f[3]; val privacy = f[4]; val category = f[5]
    val tag = f[6]; val rules = f[7]; val welcome = f[8]; val question = f[9]; val color = f[10]; val handle = f[11]
    val busy = remember { mutableStateOf(false) }
    // The form starts from the group being edited, or from a new Group's defaults.
    LaunchedEffect(existing.value?.id) {
        // Keyed on the loaded id, so later emissions for the same group don't overwrite edits in
        // progress; for a new group it runs once with Group() defaults.
        val g = existing.value ?: Group()
        listOf(g.name, g.desc, g.avatar, g.cover, g.privacy, g.category, g.neighborhoodTag, g.rules, g.welcome, g.question, g.color, g.handle)
            .forEachIndexed { i, v -> f[i].value = v }
    }
    // Each picker is bound to its own target, so one uploaded picture never lands in the other
    // field.
    val avatarPicker = groupPhotoPicker(ctx, avatar)
    val coverPicker = groupPhotoPicker(ctx, cover)
    // A blank hint gives no supporting text; lines above 1 turn off single-line mode and set that
    // minimum height.
    @Composable fun field(s: MutableState<String>, label: String, hint: String = "", lines: Int = 1) {
        val sup: (@Composable () -> Unit)? = if (hint.isBlank()) null else { { Text(tr(hint)) } }
        OutlinedTextField(s.value, { s.value = it }, Modifier.fillMaxWidth(), label = { Text(tr(label)) }, supportingText = sup, singleLine = lines == 1, minLines = lines)
    }
    Column(Modifier.fillMaxSize().imePadding()) {
        TopBar(tr(if (editId != null) "g_edit" else "create_group"), Nav::back) {
            // busy is set before launch and saveGroupFromForm receives it, so Save disables at
            // once; it also needs a non-blank name.
            Button({ busy.value = true; scope.launch { saveGroupFromForm(editId, ctx, existing, name, desc, avatar, cover, privacy, category, tag, rules, welcome, question, color, handle, busy) } },
                Modifier.padding(end = 8.dp), enabled = name.value.isNotBlank() && !busy.value) { Text(tr("save")) }
        }
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Box(Modifier.fillMaxWidth().height(120.dp).clip(RoundedCornerShape(12.dp)).background(MaterialTheme.colorScheme.surfaceVariant)
                .clickable { coverPicker.launch("image/*") }, contentAlignment = Alignment.Center) {
                if (cover.value.isNotBlank()) NetImage(cover.value, Modifier.fillMaxSize()) else Text(tr("cover_photo"))
            }
            Row(Modifier.clickable { avatarPicker.launch("image/*") }, verticalAlignment = Alignment.CenterVertically) {
                Avatar(name.value, avatar.value, 64.dp)
                Text(tr("avatar"), Modifier.padding(start = 12.dp))
            }
            field(name, "g_name")
            field(handle, "gh_label", "gh_hint")
            field(desc, "g_desc", lines = 3)
            Text(tr("g_type"), fontWeight = FontWeight.Bold)
            ChipRow(listOf("general" to tr("g_general"), "neighborhood" to tr("g_neighborhood")), category.value) { category.value = it }
            // The tag field shows only for neighbourhood groups; switching the type away keeps the
            // typed tag in its state.
            if (category.value == "neighborhood") field(tag, "g_tag")
            Text(tr("g_privacy"), fontWeight = FontWeight.Bold)
            ChipRow(listOf("public" to tr("g_public"), "private" to tr("g_private")), privacy.value) { privacy.value = it }
            Text(tr(if (privacy.value == "private") "g_private_explain" else "g_public_explain"), style = MaterialTheme.typography.bodySmall)
            // The join question field shows only for private groups.
            if (privacy.value == "private") field(question, "g_question")
            field(rules, "g_rules", lines = 3)
            field(welcome, "g_welcome", "g_welcome_hint", lines = 2)
            Text(tr("g_color"), fontWeight = FontWeight.Bold)
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Each preset is a tappable circle; the selected one gets a 3dp border, and
                // parseHex falls back to the primary colour.
                COLOR_PRESETS.forEach { c ->
                    Box(Modifier.size(30.dp).clip(CircleShape).background(parseHex(c, MaterialTheme.colorScheme.primary))
                        .then(if (color.value == c) Modifier.border(3.dp, MaterialTheme.colorScheme.onSurface, CircleShape) else Modifier).clickable { color.value = c })
                }
            }
        }
    }
}
