/*
 * Streams a post's comments live, sorted by creation time, re-emitting on each snapshot change.
 */
package zone

import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

fun commentsFlow(postId: String): Flow<List<Comment>> = callbackFlow {
    val reg = Repo.db.collection("posts").document(postId).collection("comments")
        .addSnapshotListener { snap: QuerySnapshot?, e: FirebaseFirestoreException? ->
            if (e != null) { Repo.error.value = e.message; return@addSnapshotListener }
            // A null snapshot emits an empty list instead of skipping the update.
            trySend((snap?.documents ?: emptyList()).map { d ->
                Repo.commentFrom(d.id, d.data ?: emptyMap())
            }.sortedBy { it.createdAt })
        }
    // Detaches the listener when collection stops, so it doesn't leak.
    awaitClose { reg.remove() }
}
