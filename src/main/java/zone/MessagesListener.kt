package zone

import com.google.firebase.firestore.Query
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal suspend fun ProducerScope<List<Message>>.listenMessages(threadId: String) {
    // Newest 300 are fetched, then emitted oldest first.
    val reg = Repo.db.collection("threads").document(threadId).collection("messages")
        .orderBy("createdAt", Query.Direction.DESCENDING).limit(300)
        .addSnapshotListener { qs, e ->
            if (e != null) { Repo.error.value = e.message; return@addSnapshotListener }
            // The stable sort puts messages with equal createdAt in snapshot order, which is
            // newest first.
            // Messages I deleted for me are left out; a disappearing one past its expiresAt is
            // deleted for both.
            val now = System.currentTimeMillis()
            val (gone, live) = (qs?.documents ?: emptyList()).partition { d -> (d.getLong("expiresAt") ?: 0L) in 1..now }
            gone.forEach { it.reference.delete() }
            trySend(live.filter { d -> Repo.uid !in ((d.get("hidden") as? List<*>) ?: emptyList<Any>()) }
                .map { d -> Repo.messageFrom(d.id, d.data ?: emptyMap()) }.sortedBy { it.createdAt })
        }
    // Removing the registration stops snapshot callbacks once the collector cancels.
    awaitClose { reg.remove() }
}
