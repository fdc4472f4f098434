/*
 * Streams the threads whose members array contains the signed-in uid, rebuilt and sorted by lastAt
 * descending on every snapshot.
 */
package zone

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

// Threads I'm a member of, newest first.
fun myThreads(): Flow<List<Thread>> = callbackFlow {
    val me = Repo.uid
    // When signed out, it emits one empty list and then ends.
    if (me == null) { trySend(emptyList()); close(); return@callbackFlow }
    val reg = Repo.db.collection("threads").whereArrayContains("members", me)
        .addSnapshotListener { s, ex ->
            if (ex != null) { Repo.error.value = ex.message; return@addSnapshotListener }
            val list = (s?.documents ?: emptyList()).map { d ->
                Repo.threadFrom(d.id, d.data ?: emptyMap(), me)
            }.sortedByDescending { it.lastAt }
            trySend(list)
        }
    awaitClose { reg.remove() }
}
