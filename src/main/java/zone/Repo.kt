package zone

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

// ---------- Repository: backend Firestore ----------
object Repo {
    suspend fun declineThread(threadId: String) {
        // Firestore update fails if the thread document does not exist.
        db.collection("threads").document(threadId).update("status", "declined").await()
    }

    suspend fun deleteComment(postId: String, commentId: String) {
        db.collection("posts").document(postId).collection("comments").document(commentId).delete().await()
    }

    suspend fun deleteGroupEvent(gid: String, eid: String) {
        db.collection("groups").document(gid).collection("gevents").document(eid).delete().await()
    }

    suspend fun deleteStickerPack(id: String) { db.collection("stickerPacks").document(id).delete().await() }

    suspend fun editComment(postId: String, commentId: String, text: String) {
        // The edited flag is always set, even if the trimmed text is unchanged.
        db.collection("posts").document(postId).collection("comments").document(commentId)
            .update(mapOf("text" to text.trim(), "edited" to true)).await()
    }

    // Eventi in tempo reale (max 100), ordinati per inizio; in caso di errore emette una lista vuota
    fun events(): Flow<List<GameEvent>> = callbackFlow {
        // The limit is applied before sorting, so the 100 documents returned are not chosen by
        // start time.
        val registration = db.collection("events").limit(100L)
            .addSnapshotListener { snapshot, _ ->
                val list = (snapshot?.documents ?: emptyList()).map { doc ->
                    GameEvent(
                        doc.id,
                        doc.getString("title") ?: "",
                        doc.getString("desc") ?: "",
                        doc.getString("emoji") ?: "\uD83D\uDCC5",
                        doc.getLong("start") ?: 0L,
                        (doc.getLong("days") ?: 1L).toInt()
                    )
                }
                // Sorting happens on the client, and a missing start defaults to 0, so those
                // events come first.
                trySend(list.sortedBy { it.start })
            }
        awaitClose { registration.remove() }
    }

    // Gruppo in tempo reale; null se il documento non esiste
    fun group(gid: String): Flow<Group?> = callbackFlow {
        // An error also yields a null snapshot, so this emits null just as it does for a missing
        // document.
        val registration = db.collection("groups").document(gid)
            .addSnapshotListener { snapshot, _ ->
                trySend(snapshot?.data?.let { groupFrom(gid, it) })
            }
        awaitClose { registration.remove() }
    }
}
