/*
 * Streams a single post document as a Flow of Post, emitting null when the document does not
 * exist.
 */
package zone

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

internal fun postFlow(id: String): Flow<Post?> = callbackFlow {
    val reg = Repo.db.collection("posts").document(id)
        .addSnapshotListener { snap, error ->
            if (error != null) { Repo.error.value = error.message; return@addSnapshotListener }
            trySend(snap?.data?.let { Repo.postFrom(id, it) })
        }
    // Cancelling the collector removes the Firestore listener.
    awaitClose { reg.remove() }
}
