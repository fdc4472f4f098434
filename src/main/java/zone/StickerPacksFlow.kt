/*
 * Streams up to 200 stickerPacks documents as StickerPack lists, sorted again with
 * AddsDescendingComparator on each snapshot.
 */
package zone

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal suspend fun ProducerScope<List<StickerPack>>.observeStickerPacks() {
    val reg = Repo.db.collection("stickerPacks").limit(200).addSnapshotListener { snap, e ->
        if (e != null) { Repo.error.value = e.message; return@addSnapshotListener }
        val out = (snap?.documents ?: emptyList()).map { d -> Repo.packFrom(d.id, d.data ?: emptyMap()) }
        trySend(out.sortedWith(AddsDescendingComparator<StickerPack>()))
    }
    // Suspends until the collector cancels, then removes the listener so snapshots stop.
    awaitClose { reg.remove() }
}
