/*
 * Streams one thread document as Thread values for the signed-in user, or sends null and closes
 * when there is none.
 */
package zone

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

suspend fun ProducerScope<Thread?>.threadProducer(threadId: String) {
    val uid = Repo.uid ?: run { trySend(null); close(); return }
    val reg = Repo.db.collection("threads").document(threadId)
        .addSnapshotListener { s, e ->
            if (e != null) { Repo.error.value = e.message; return@addSnapshotListener }
            // A missing document sends null, while a listener error only sets Repo.error and sends
            // nothing.
            trySend(s?.data?.let { Repo.threadFrom(threadId, it, uid) })
        }
    // Suspends until the channel closes, then removes the snapshot listener.
    awaitClose { reg.remove() }
}
