package zone

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** Live best answer of one post: the commentId stored in its `solutions` doc, or null. */
fun bestAnswer(postId: String): Flow<String?> = callbackFlow {
  // Listener errors are ignored; a missing doc or missing commentId emits null.
  val reg = Repo.db.collection("solutions").document(postId).addSnapshotListener { snap, _ -> trySend(snap?.getString("commentId")) }
  awaitClose { reg.remove() }
}
