/*
 * Shows my notifications in two sections, "New" and earlier. The list comes from a Repo flow
 * through produceState. Each time it changes, an effect records the ids of unread items in
 * freshIds and asks Repo to mark them read. freshIds is only ever added to, so those items stay
 * under "New" while the screen is composed, even once they arrive marked read.
 */
package zone

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NotificationsNone
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/** My notifications, newest first: those unread on arrival stand under "New", highlighted, and are marked read. */
@Composable
fun NotificationsScreen() {
    val items by produceState(emptyList<Notif>()) { Repo.notifications().collect(NotifsCollector(this)) }
    val freshIds = remember { mutableStateListOf<String>() }
    LaunchedEffect(items) {
        val unread = items.filter { !it.read }.map { it.id }
        if (unread.isEmpty()) return@LaunchedEffect
        // Ids already recorded are skipped, so a repeated emission adds no duplicates.
        freshIds.addAll(unread.filter { it !in freshIds })
        // A failed mark-read is swallowed, and the items still show as new here.
        runCatching { Repo.markNotifsRead(unread) }
    }
    val fresh = items.filter { it.id in freshIds }
    val earlier = items.filter { it.id !in freshIds }
    // produceState starts with an empty list, so the empty state also shows until the first
    // emission arrives.
    if (items.isEmpty()) { EmptyState(Icons.Filled.NotificationsNone, tr("no_notifs")); return }
    LazyColumn(Modifier.fillMaxSize()) {
        if (fresh.isNotEmpty()) {
            item { SectionHeader(tr("n_new")) }
            items(fresh.size, NotifKeyLambda(Notif::id, fresh), NotifContentTypeLambda({ "notif" }, fresh)) { FreshNotifRowItem(fresh, freshIds)(this, it) }
        }
        if (earlier.isNotEmpty()) {
            item { SectionHeader(tr("n_earlier")) }
            items(earlier.size, NotifKeyLambda2(Notif::id, earlier), NotifContentTypeLambda2({ "notif" }, earlier)) { NotifRowItem(earlier)(this, it) }
        }
    }
}
