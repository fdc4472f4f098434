/*
 * Streams whether the signed-in user's request document exists in a group, emitting true or false
 * on each snapshot.
 */
package zone

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

fun myGroupRequest(gid: String): Flow<Boolean> = callbackFlow {
    val u = Repo.uid
    // When signed out, it emits false once and then ends.
    if (u == null) { trySend(false); close(); return@callbackFlow }
    val reg = Repo.db.collection("groups").document(gid).collection("requests").document(u)
        .addSnapshotListener { s, _ -> trySend(s != null && s.exists()) }
    awaitClose { reg.remove() }
}
