/*
 * Builds the chat-info screen and its sub-views: a main settings list plus media, links, search
 * and pinned-message pages, switched by a local `tab` string. ChatInfoScreen derives filtered
 * lists from the `messages` passed in (active messages, per-image media entries, URL matches,
 * resolved pins) and hands them to the private page composables. Every action that changes data
 * goes through the caller's callbacks; only tab choice, viewer index and search text are held
 * here. Back navigation always returns to the main tab first and closes the screen only from
 * there.
 */
package zone

import zone.ComposableSingletonsChatInfo as L
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.EmojiEmotions
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val URL_RX = Regex("(https?://[^\\s]+|www\\.[^\\s]+)", RegexOption.IGNORE_CASE)

// Chat-info sub-screen. tab: "main", "media", "links", "search", "pinned".
@Composable fun ChatInfoScreen(profile: Profile?, shownName: String, presence: String?,
    hasThread: Boolean, messages: List<Message>, iBlocked: Boolean,
    themeEmoji: String, quickEmoji: String,
    onClose: () -> Unit, onProfile: () -> Unit, onTheme: () -> Unit, onNick: () -> Unit,
    onQuick: () -> Unit, onAskRating: () -> Unit, onRate: () -> Unit,
    onBlock: () -> Unit, onReport: () -> Unit, onDelete: () -> Unit,
    onJump: (Message) -> Unit,
    muteUntil: Long = 0L, onMute: () -> Unit = {}, onUnmute: () -> Unit = {},
    pinned: List<String> = emptyList()) {
    // Current page key. Any value other than the four sub-page names renders the main list, and it
    // starts as "main" each time this screen enters composition.
    var tab by remember { mutableStateOf("main") }
    // System back leaves a sub-page before closing, so it takes two presses to exit from, for
    // example, the media grid.
    BackHandler { if (tab != "main") tab = "main" else onClose() }
    // Active messages drop deleted ones and any message whose `kind` is non-blank. Media, links
    // and search all work from this list, but pins do not.
    val active = remember(messages) { messages.filter { !it.deleted && it.kind.isBlank() } }
    // Skips `once` messages and expands each message into one copy per entry of `allImages`, each
    // copy carrying a single `image` and an empty `images`. A message with three images therefore
    // gives three entries that share its id. The result is in reverse list order.
    val media = remember(active) { active.filter { !it.once }.flatMap { m -> m.getAllImages().map { m.copy(image = it, images = emptyList()) } }.reversed() }
    // Looks up the pinned ids, in reverse order, against the full `messages` list; unknown or
    // deleted ids are dropped. For example, pins [a, b, c] with b deleted give [c, a].
    val pinnedMsgs = remember(messages, pinned) { pinned.reversed().mapNotNull { id -> messages.firstOrNull { it.id == id && !it.deleted } } }
    // A value of -1 means muted with no end time. Any other value is an end timestamp in
    // milliseconds, so the default 0 means not muted. It is recomputed on every recomposition and
    // is not remembered, so an expired mute shows only after the next recomposition.
    val muted = muteUntil == -1L || muteUntil > System.currentTimeMillis()
    val links = remember(active) { active.flatMap { m -> URL_RX.findAll(m.text).map { m to it.value.trimEnd('.', ',', ')', '،') }.toList() }.reversed() }
    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(Modifier.fillMaxSize().statusBarsPadding()) {
            // Top bar
            Row(Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                // Uses the same rule as the BackHandler, so the on-screen arrow and system back
                // behave alike.
                IconButton(onClick = { if (tab != "main") tab = "main" else onClose() }, content = L.backIcon)
                // The main tab shows no title, only the back arrow.
                Text(when (tab) {
                    "media" -> tr("ci_media"); "links" -> tr("ci_links"); "search" -> tr("ci_search"); "pinned" -> tr("pinned_msgs"); else -> ""
                }, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }
            when (tab) {
                "media" -> MediaGrid(media)
                "links" -> LinksList(links)
                "search" -> SearchMessages(active, shownName, onJump)
                "pinned" -> PinnedList(pinnedMsgs, shownName, onJump)
                else -> LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 32.dp)) {
                    item {
                        Column(Modifier.fillMaxWidth().padding(start = 0.dp, top = 4.dp, end = 0.dp, bottom = 12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                            // A null profile falls back to empty name and avatar strings, and
                            // tapping the avatar opens the profile.
                            FramedAvatar(profile, profile?.display() ?: "", profile?.avatar ?: "", 96.dp, Modifier.clickable { onProfile() })
                            Spacer(Modifier.height(10.dp))
                            Text(shownName, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold,
                                textAlign = TextAlign.Center, maxLines = 2, overflow = TextOverflow.Ellipsis,
                                modifier = Modifier.padding(horizontal = 24.dp))
                            // The "@" line appears only when the profile has a non-blank handle.
                            if ((profile?.handle ?: "").isNotBlank()) Text("@" + (profile?.handle ?: ""), color = MaterialTheme.colorScheme.onSurfaceVariant)
                            // Presence text turns green only when `onlineNow()` returns true; a
                            // null profile keeps the muted colour.
                            if (presence != null) Text(presence,
                                color = if (profile?.onlineNow() == true) Color(0xFF31A24C) else MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelMedium)
                            Spacer(Modifier.height(16.dp))
                            // Round quick actions
                            Row(horizontalArrangement = Arrangement.spacedBy(18.dp), verticalAlignment = Alignment.Top) {
                                RoundAction(Icons.Filled.Person, tr("ci_profile")) { onProfile() }
                                RoundAction(Icons.Filled.Search, tr("ci_search_short")) { tab = "search" }
                                // The mute toggle exists only with a thread. Its icon and label
                                // follow `muted`, and it calls unmute or mute to match.
                                if (hasThread) RoundAction(if (muted) Icons.Filled.NotificationsOff else Icons.Filled.Notifications,
                                    tr(if (muted) "ci_unmute" else "ci_mute_short")) { if (muted) onUnmute() else onMute() }
                            }
                        }
                    }
                    // All customisation rows depend on an existing thread, because theme,
                    // nickname, quick emoji and mute belong to it.
                    if (hasThread) item(content = L.customizeSectionTitle)
                    if (hasThread) item { InfoRow(Icons.Filled.Palette, tr("chat_theme"), themeEmoji) { onTheme() } }
                    if (hasThread) item { InfoRow(Icons.Filled.Badge, tr("set_nick"), onClick = onNick) }
                    if (hasThread) item { InfoRow(Icons.Filled.EmojiEmotions, tr("quick_title"), quickEmoji) { onQuick() } }
                    if (hasThread) item {
                        // The formatter is remembered within this item, so it is built once rather
                        // than on each recomposition.
                        val fmt = remember { java.text.SimpleDateFormat("d MMM h:mm a", appLocale()) }
                        InfoRow(if (muted) Icons.Filled.NotificationsOff else Icons.Filled.Notifications,
                            tr(if (muted) "ci_unmute" else "ci_mute"),
                            when { muteUntil == -1L -> "🔕"; muted -> fmt.format(java.util.Date(muteUntil)); else -> "" }) {
                            if (muted) onUnmute() else onMute()
                        }
                    }
                    item(content = L.sharedSectionTitle)
                    // A count of zero becomes null through `takeIf` and then "", so rows show no
                    // "0".
                    item { InfoRow(Icons.Filled.PushPin, tr("pinned_msgs"), pinnedMsgs.size.takeIf { it > 0 }?.toString() ?: "") { tab = "pinned" } }
                    item { InfoRow(Icons.Filled.PhotoLibrary, tr("ci_media"), media.size.takeIf { it > 0 }?.toString() ?: "") { tab = "media" } }
                    item { InfoRow(Icons.Filled.Link, tr("ci_links"), links.size.takeIf { it > 0 }?.toString() ?: "") { tab = "links" } }
                    // The preview strip appears only when there is media. Tapping anywhere on it
                    // opens the full grid.
                    if (media.isNotEmpty()) item {
                        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp).clickable { tab = "media" },
                            horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            media.take(4).forEach { NetImage(it.image, Modifier.weight(1f).aspectRatio(1f).clip(RoundedCornerShape(10.dp)), contentScale = ContentScale.Crop, decrypt = true) }
                            // Empty spacers fill the unused slots so each thumbnail keeps a
                            // quarter of the width. With two images, two spacers are added.
                            repeat(4 - media.take(4).size) { Spacer(Modifier.weight(1f)) }
                        }
                    }
                    item(content = L.privacySectionTitle)
                    item { InfoRow(Icons.Filled.StarOutline, tr("ask_rating"), onClick = onAskRating) }
                    item { InfoRow(Icons.Filled.Star, tr("rate_user"), onClick = onRate) }
                    // The label flips on `iBlocked`, while the same `onBlock` callback handles
                    // both block and unblock.
                    item { InfoRow(Icons.Filled.Block, tr(if (iBlocked) "unblock" else "block"), onClick = onBlock) }
                    item { InfoRow(Icons.Filled.Flag, tr("report"), onClick = onReport) }
                    // Delete is offered only with a thread and uses the danger (error) colour.
                    if (hasThread) item { InfoRow(Icons.Filled.Delete, tr("delete_chat"), danger = true) { onDelete() } }
                }
            }
        }
    }
}

/**
 * Small muted header that separates the groups on the main list.
 */
@Composable internal fun SectionTitle(t: String) = Text(t, Modifier.padding(20.dp, 18.dp, 20.dp, 4.dp),
    color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelLarge)

/**
 * Full-width tappable row with an icon in a circle, a label that takes the remaining width, and
 * optional trailing text. `danger` tints both the icon and the label with the error colour, and
 * blank `trailing` is not drawn.
 */
@Composable private fun InfoRow(icon: ImageVector, label: String, trailing: String = "",
    danger: Boolean = false, onClick: () -> Unit) {
    val c = if (danger) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface
    Row(Modifier.fillMaxWidth().clickable { onClick() }.padding(16.dp, 12.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(38.dp).clip(CircleShape).background(MaterialTheme.colorScheme.surfaceContainerHigh),
            contentAlignment = Alignment.Center) {
            Icon(icon, null, Modifier.size(20.dp), tint = c)
        }
        Spacer(Modifier.width(14.dp))
        Text(label, Modifier.weight(1f), color = c, fontWeight = FontWeight.Medium)
        if (trailing.isNotBlank()) Text(trailing, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * Fixed 76dp column so actions line up evenly; only the 48dp circle is clickable, and the label is
 * cut to one line with an ellipsis.
 */
@Composable private fun RoundAction(icon: ImageVector, label: String, onClick: () -> Unit) {
    Column(Modifier.width(76.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Box(Modifier.size(48.dp).clip(CircleShape).background(MaterialTheme.colorScheme.surfaceContainerHigh)
            .clickable { onClick() }, contentAlignment = Alignment.Center) { Icon(icon, label) }
        Spacer(Modifier.height(6.dp))
        Text(label, style = MaterialTheme.typography.labelMedium, maxLines = 1,
            overflow = TextOverflow.Ellipsis, textAlign = TextAlign.Center)
    }
}

/**
 * Three-column square thumbnail grid. Tapping sets `viewer` to that index, which opens ImageViewer
 * on the full image list at that position; its dismiss callback resets the index to null. The
 * viewer call comes before the empty check, but it can only be set from a tile.
 */
@Composable private fun MediaGrid(media: List<Message>) {
    val viewer = remember { mutableStateOf<Int?>(null) }
    viewer.value?.let { idx -> ImageViewer(media.map { it.image }, idx) { viewer.value = null } }
    if (media.isEmpty()) { EmptyNote(tr("ci_no_media")); return }
    androidx.compose.foundation.lazy.grid.LazyVerticalGrid(
        columns = androidx.compose.foundation.lazy.grid.GridCells.Fixed(3),
        modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(2.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp), horizontalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        // Tiles of one album share the message id, so they go unkeyed.
        items(media.size, contentType = MediaGridItemNoContent(media)) { MediaGridItemContent(media, viewer)(this, it) }
    }
}

/**
 * Lists each link with its message date, and tapping hands it to the system through an ACTION_VIEW
 * intent.
 */
@Composable private fun LinksList(links: List<Pair<Message, String>>) {
    val ctx = LocalContext.current
    if (links.isEmpty()) { EmptyNote(tr("ci_no_links")); return }
    val fmt = remember { java.text.SimpleDateFormat("d MMM yyyy", appLocale()) }
    LazyColumn(Modifier.fillMaxSize()) {
        items(links.size, contentType = LinksListItemContentType(LinksListNoContentType, links), itemContent = LinksListItem(links, ctx, fmt))
    }
}

/**
 * Case-insensitive substring search over the active messages, listing the newest matches first and
 * opening a message through `onPick`.
 */
@Composable private fun SearchMessages(messages: List<Message>, otherName: String, onPick: (Message) -> Unit) {
    var q by remember { mutableStateOf("") }
    // The query is trimmed, and fewer than two characters gives no results. This also keeps an
    // empty needle out of the highlight loop below.
    val needle = q.trim()
    val results = remember(needle, messages) {
        if (needle.length < 2) emptyList() else messages.filter { it.text.contains(needle, ignoreCase = true) }.reversed()
    }
    val fmt = remember { java.text.SimpleDateFormat("d MMM yyyy", appLocale()) }
    Column(Modifier.fillMaxSize()) {
        OutlinedTextField(q, { q = it }, Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
            placeholder = L.searchHintText,
            leadingIcon = L.searchIcon,
            singleLine = true, shape = RoundedCornerShape(50))
        // "No results" shows only for a query long enough to search; a short query just shows an
        // empty list.
        if (needle.length >= 2 && results.isEmpty()) EmptyNote(tr("no_results"))
        LazyColumn(Modifier.fillMaxSize()) {
            items(results.size, SearchMessagesKey({ it.id }, results)) { SearchMessagesItemContent(results, onPick, otherName, fmt)(this, it) }
        }
    }
}

/**
 * Centred muted message that the pages show in place of an empty list.
 */
@Composable private fun EmptyNote(t: String) {
    Box(Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) {
        Text(t, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
    }
}

/**
 * Lists pinned messages in the order given, with sender, preview and date, and opens one through
 * `onPick`.
 */
@Composable private fun PinnedList(list: List<Message>, otherName: String, onPick: (Message) -> Unit) {
    if (list.isEmpty()) { EmptyNote(tr("no_pinned")); return }
    val fmt = remember { java.text.SimpleDateFormat("d MMM yyyy", appLocale()) }
    LazyColumn(Modifier.fillMaxSize()) {
        items(list.size, PinnedListItemKey({ (it as Message).id }, list)) { PinnedListItem(list, onPick, otherName, fmt)(this, it) }
    }
}
