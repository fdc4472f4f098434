/*
 * Streams the signed-in user's saved posts, newest save first, re-fetching them on each change.
 */
package zone

import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

fun savedFeed(): Flow<List<Post>> = callbackFlow {
    val uid = Repo.uid
    // Without a signed-in user, one empty list is emitted and the flow ends.
    if (uid == null) {
        trySend(emptyList())
        close()
        return@callbackFlow
    }
    var job: Job? = null
    val l = Repo.db.collection("profiles").document(uid)
        .collection("saved").addSnapshotListener { s, e ->
            if (e != null) { Repo.error.value = e.message; return@addSnapshotListener }
            // Entries without an at value count as 0 and sort last.
            val ids = (s?.documents ?: emptyList())
                .sortedByDescending { it.getLong("at") ?: 0L }
                .map { it.id }
            // Cancelling the previous fetch keeps an older snapshot's list from arriving after a
            // newer one.
            job?.cancel()
            if (ids.isEmpty()) { trySend(emptyList()); return@addSnapshotListener }
            job = launch {
                // Posts that fail to load or no longer exist are dropped, and the order is kept.
                val posts = ids.mapNotNull { id ->
                    runCatching { Repo.db.collection("posts").document(id).get().await() }
                        .getOrNull()
                        ?.takeIf { it.exists() }
                        ?.let { Repo.postFrom(it.id, it.data ?: emptyMap()) }
                }
                if (isActive) trySend(posts)
            }
        }
    awaitClose { l.remove() }
}
