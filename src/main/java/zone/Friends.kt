/*
 * Composable UI for the friend and follow graph: a friend button, profile counters hidden by each
 * profile's visibility settings, tabbed people lists, a friend requests screen and a privacy
 * settings editor. Shared data comes from Repo flows (friendSet, friendReqIn, friendReqOut,
 * followingSet, user, myProfile) collected as Compose state, so any change there recomposes every
 * screen that reads it. Per-screen data is loaded with produceState, keyed on the inputs that
 * should trigger a reload. User actions launch suspend Repo calls in a remembered coroutine scope,
 * show failures as toasts via errMsg, and navigate through Nav.go with Route values.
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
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
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// ── кнопка дружбы ─────────────────────────────────────────

@Composable
fun FriendButton(target: String, modifier: Modifier = Modifier) {
    // All three flows are collected here so the button picks its state again as soon as the Repo
    // updates any of them.
    val friendSet by Repo.friendSet.collectAsState()
    val friendReqIn by Repo.friendReqIn.collectAsState()
    val friendReqOut by Repo.friendReqOut.collectAsState()
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    var menu by remember { mutableStateOf(false) }
    // Shared by every branch below, so while one request is running no other friendship action can
    // start from this button.
    var busy by remember { mutableStateOf(false) }
    // Runs the action with buttons disabled and reports failures as a toast.
    fun act(block: suspend () -> Unit) {
        busy = true
        scope.launch {
            runCatching { block() }.onFailure { toast(ctx, errMsg(it)) }
            // This reset runs after success and after failure, since runCatching catches the
            // exception and the toast is shown first.
            busy = false
        }
    }
    when {
        // Branch order sets priority: an existing friendship wins over a pending incoming request,
        // which wins over an outgoing one. The send button shows only when none of the three
        // match. For example, a uid found in both friendSet and friendReqIn gets the friends menu.
        target in friendSet -> Box(modifier) {
            OutlinedButton(
                onClick = { menu = true },
                enabled = !busy,
                modifier = Modifier.fillMaxWidth(),
            ) { Text(tr("friends_btn")) }
            // The menu sits in the same Box as the button, so it opens anchored to the button.
            DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                DropdownMenuItem(
                    text = { Text(tr("remove_friend")) },
                    onClick = { menu = false; act { Repo.unfriend(target) } },
                    leadingIcon = { Icon(Icons.Filled.PersonRemove, null) },
                )
            }
        }
        // Incoming requests are matched by their uid field, while outgoing requests below are
        // plain uid strings tested by membership.
        friendReqIn.any { it.uid == target } -> Row(modifier, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Accept takes the spare width through weight(1f), and decline keeps its natural size.
            Button(
                onClick = { act { Repo.acceptRequest(target) } },
                enabled = !busy,
                modifier = Modifier.weight(1f),
            ) { Text(tr("fr_accept")) }
            OutlinedButton(
                onClick = { act { Repo.declineRequest(target) } },
                enabled = !busy,
            ) { Text(tr("fr_decline")) }
        }
        target in friendReqOut -> OutlinedButton(
            onClick = { act { Repo.cancelFriendRequest(target) } },
            enabled = !busy,
            modifier = modifier,
        ) { Text(tr("fr_cancel")) }
        else -> FilledTonalButton(
            onClick = { act { Repo.sendFriendRequest(target) } },
            enabled = !busy,
            modifier = modifier,
        ) { Text(tr("add_friend")) }
    }
}

// ── дружеские счётчики ────────────────────────────────────

@Composable
fun ProfileCounts(profile: Profile) {
    // When no one is signed in, Repo.uid is null, so isMe is false and only the other visibility
    // rules apply.
    val isMe = profile.uid == Repo.uid
    val friendSet by Repo.friendSet.collectAsState()
    // The count comes from Repo, not from the Profile. friendSet is a key, so the count reloads
    // when the viewer's own friendships change. It stays null, shown as a dash, until the first
    // load returns.
    val friendCount by produceState<Int?>(null, profile.uid, friendSet) {
        value = Repo.friendCount(profile.uid)
    }
    val isFriend = profile.uid in friendSet
    // A list is visible to the owner and to admins, to anyone when its setting is "everyone", and
    // to friends when it is "friends". "me", null or any other value hides it. Example: friendsVis
    // "friends" with a viewer who is not in friendSet gives false, so the cell shows a lock.
    fun visible(vis: String?) = isMe || Repo.isAdmin() || vis == "everyone" ||
        (vis == "friends" && isFriend)

    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        // The post count is shown without any visibility check.
        Stat(profile.posts, tr("posts_c"), Modifier.weight(1f))
        CountCell(friendCount, tr("friends_c"), visible(profile.friendsVis), Modifier.weight(1f)) {
            Nav.go(Route.People(profile.uid, "friends"))
        }
        CountCell(
            profile.followers, tr("followers"), visible(profile.followersVis), Modifier.weight(1f),
        ) { Nav.go(Route.People(profile.uid, "followers")) }
        CountCell(
            profile.following, tr("following_c"), visible(profile.followingVis), Modifier.weight(1f),
        ) { Nav.go(Route.People(profile.uid, "following")) }
    }
}

/**
 * A hidden count shows a lock, and a visible but unknown count shows a dash. A cell can be tapped
 * only when its count is visible and someone is signed in.
 */
@Composable
private fun CountCell(n: Int?, label: String, visible: Boolean, modifier: Modifier, onClick: () -> Unit) {
    Column(
        modifier = modifier
            .clip(MaterialTheme.shapes.medium)
            .clickable(enabled = visible && Repo.uid != null, onClick = onClick)
            .padding(vertical = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            if (!visible) "🔒" else n?.toString() ?: "–",
            fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium,
        )
        Text(
            label, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

// ── список людей: друзья / подписчики / подписки ──────────

@Composable
fun PersonRow(profile: Profile, trailing: @Composable () -> Unit = {}) {
    // Tapping anywhere on the row opens the profile.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable { Nav.go(Route.Profile(profile.uid)) }
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        FramedAvatar(profile, profile.display(), profile.avatar, 48.dp)
        Spacer(Modifier.width(12.dp))
        // The weighted column fills the middle, which pushes the trailing slot to the row's end.
        Column(Modifier.weight(1f)) {
            UserName(profile, profile.display())
            // The handle line is left out when the handle is null or blank.
            if (!profile.handle.isNullOrBlank()) Text(
                "@${profile.handle}", color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        trailing()
    }
}

// Marker entry meaning the requested list is hidden by the owner's privacy settings.
private val HIDDEN = Profile("__hidden__")

@Composable
fun PeopleScreen(uid: String, kind: String) {
    // kind only sets the first tab. After that the tab changes only through tab clicks, because
    // remember has no key.
    var tab by remember { mutableStateOf(kind) }
    val list by produceState<List<Profile>?>(initialValue = null, uid, tab) {
        // produceState keeps its last value when a key changes, so the list is cleared first to
        // show the loader rather than the previous tab's people.
        value = null
        // A null result means the list is hidden, and it becomes a one-item list holding the
        // marker.
        value = Repo.peopleList(uid, tab) ?: listOf(HIDDEN)
    }
    val owner by produceState<Profile?>(null, uid) { value = Repo.loadProfile(uid) }
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // With no signed-in user, me is null and no follow buttons are shown.
    val me = Repo.user.collectAsState().value?.uid
    val following by Repo.followingSet.collectAsState()
    Column(Modifier.fillMaxSize()) {
        TopBar(owner?.display() ?: "", onBack = Nav::back)
        val tabs = listOf("friends" to tr("friends_c"), "followers" to tr("followers"), "following" to tr("following_c"))
        // An unknown kind makes indexOfFirst return -1, which is clamped to 0 so TabRow gets a
        // valid index.
        TabRow(
            selectedTabIndex = tabs.indexOfFirst { it.first == tab }.coerceAtLeast(0),
            containerColor = MaterialTheme.colorScheme.background,
        ) {
            tabs.forEach { (key, label) ->
                Tab(selected = tab == key, onClick = { tab = key }, text = { Text(label, maxLines = 1) })
            }
        }
        when {
            list == null -> LoadingBox()
            // Identity comparison, so only the marker object itself counts as hidden, whatever
            // equals says about profiles.
            list?.firstOrNull() === HIDDEN -> EmptyState(Icons.Filled.Lock, tr("list_hidden"))
            // null is already handled above, so this branch only catches an empty list.
            list.isNullOrEmpty() -> EmptyState(Icons.Filled.People, tr("list_empty"))
            else -> LazyColumn(contentPadding = PaddingValues(vertical = 6.dp)) {
                // uids must be unique in the list, since LazyColumn rejects duplicate keys. Each
                // row other than the viewer's own gets a follow toggle, labelled from
                // followingSet.
                items(list!!, key = { it.uid }) { p ->
                    PersonRow(p) { if (me != null && p.uid != me) TextButton({ scope.launch { toggleFollowAndToast(p, ctx) } }) { Text(tr(if (p.uid in following) "following" else "follow")) } }
                }
            }
        }
    }
}

// ── запросы дружбы: входящие и отправленные ───────────────

@Composable
fun FriendRequestsScreen() {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val incoming by Repo.friendReqIn.collectAsState()
    val outgoingIds by Repo.friendReqOut.collectAsState()
    // Outgoing requests are stored as ids, so they are resolved to profiles again each time the id
    // set changes. Until that returns, the list is empty and the sent section stays hidden.
    val outgoing by produceState(initialValue = emptyList<Profile>(), outgoingIds) {
        value = Repo.profilesByIds(outgoingIds)
    }
    Column(Modifier.fillMaxSize()) {
        TopBar(tr("friend_requests"), onBack = Nav::back)
        LazyColumn(contentPadding = PaddingValues(bottom = 24.dp)) {
            item {
                Text(
                    tr("fr_incoming") + " · " + incoming.size,
                    fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
                )
            }
            if (incoming.isEmpty()) item {}
            items(incoming.size, FriendRequestItemKey({ "in_" + (it as Profile).uid }, incoming)) {
                with(FriendRequestItemContent(incoming, scope)) { bind(it) }
            }
            // The delegated state is read once, so the header count and the rows use the same
            // list.
            val sent = outgoing
            if (sent.isNotEmpty()) {
                item {
                    Text(
                        tr("fr_sent") + " · " + sent.size,
                        fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium,
                        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 18.dp, bottom = 6.dp),
                    )
                }
                // The "out_" prefix, like "in_" for incoming rows, keeps keys distinct if one uid
                // appears in both sections.
                items(sent, key = { "out_" + it.uid }) { p ->
                    PersonRow(p) {
                        OutlinedButton(onClick = {
                            scope.launch {
                                // A failure shows a toast and leaves the list as it was.
                                runCatching { Repo.cancelFriendRequest(p.uid) }.onFailure { toast(ctx, errMsg(it)) }
                            }
                        }) { Text(tr("fr_cancel")) }
                    }
                }
            }
        }
    }
}

/** Accept and decline of one incoming friend request. */
@Composable
fun FriendRequestActions(scope: CoroutineScope, p: Profile) {
    // The scope is the caller's, so these launches live as long as the caller's composition.
    val ctx = LocalContext.current
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Button(onClick = {
            scope.launch {
                runCatching { Repo.acceptRequest(p.uid) }.onFailure { toast(ctx, errMsg(it)) }
            }
        }) { Text(tr("fr_accept")) }
        OutlinedButton(onClick = {
            scope.launch {
                runCatching { Repo.declineRequest(p.uid) }.onFailure { toast(ctx, errMsg(it)) }
            }
        }) { Text(tr("fr_decline")) }
    }
}

// ── настройки приватности ─────────────────────────────────

@Composable
fun PrivacyScreen() {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val mine by Repo.myProfile.collectAsState()
    // These fields are seeded from myProfile on first composition. If myProfile is still null
    // then, they start as "everyone" or false and are seeded again once it loads.
    val vFriends = remember(mine != null) { mutableStateOf(mine?.friendsVis ?: "everyone") }
    val vFollowers = remember(mine != null) { mutableStateOf(mine?.followersVis ?: "everyone") }
    val vFollowing = remember(mine != null) { mutableStateOf(mine?.followingVis ?: "everyone") }
    val hideSearch = remember(mine != null) { mutableStateOf(mine?.hideSearch ?: false) }
    val isPriv = remember(mine != null) { mutableStateOf(mine?.isPrivate ?: false) }
    // busy has no key, so it is not reset when myProfile loads.
    val busy = remember { mutableStateOf(false) }
    // Each stored value is paired with its label. These values are the ones visible() in
    // ProfileCounts checks: "me" matches none of them, so only the owner and admins can see that
    // list.
    val opts = listOf("everyone", "friends", "me").zip(
        listOf(tr("vis_everyone"), tr("vis_friends"), tr("vis_me")),
    )
    Column(Modifier.fillMaxSize()) {
        TopBar(tr("privacy"), onBack = Nav::back)
        Column(
            Modifier
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
        ) {
            Text(tr("who_sees_friends"), style = MaterialTheme.typography.labelLarge)
            ChipRow(opts, vFriends.value) { vFriends.value = it }
            Spacer(Modifier.height(14.dp))
            Text(tr("who_sees_followers"), style = MaterialTheme.typography.labelLarge)
            ChipRow(opts, vFollowers.value) { vFollowers.value = it }
            Spacer(Modifier.height(14.dp))
            Text(tr("who_sees_following"), style = MaterialTheme.typography.labelLarge)
            ChipRow(opts, vFollowing.value) { vFollowing.value = it }
            Spacer(Modifier.height(18.dp))
            Surface(Modifier.fillMaxWidth(), shape = MaterialTheme.shapes.medium,
                color = MaterialTheme.colorScheme.surfaceContainer) {
                Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(tr("hide_from_search"), fontWeight = FontWeight.Bold)
                        Text(tr("hide_from_search_hint"),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall)
                    }
                    // Toggling only changes the local state. Nothing is written until Save is
                    // pressed.
                    Switch(checked = hideSearch.value, onCheckedChange = { hideSearch.value = it })
                }
            }
            Spacer(Modifier.height(10.dp))
            Surface(Modifier.fillMaxWidth(), shape = MaterialTheme.shapes.medium,
                color = MaterialTheme.colorScheme.surfaceContainer) {
                Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text("🔒 " + tr("private_account"), fontWeight = FontWeight.Bold)
                        Text(tr("private_account_hint"),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall)
                    }
                    Switch(checked = isPriv.value, onCheckedChange = { isPriv.value = it })
                }
            }
            Spacer(Modifier.height(10.dp))
            // An informational note only; no direct message setting is edited on this screen.
            Text(tr("dm_privacy_where"),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.height(20.dp))
            // busy is set before the launch so the button is disabled at once. The state holders
            // themselves are passed, so savePrivacy reads their values at save time.
            Button(
                onClick = {
                    busy.value = true
                    scope.launch { savePrivacy(vFriends, vFollowers, vFollowing, hideSearch, isPriv, ctx, busy) }
                },
                enabled = !busy.value, modifier = Modifier.fillMaxWidth().height(50.dp),
            ) { Text(tr("save_changes")) }
        }
    }
}
