/*
 * Streams the signed-in user's verification request from the document keyed by their uid.
 */
package zone

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

// My own verification request, or null.
fun myVerifRequest(): Flow<VerifReq?> = callbackFlow {
    val u = Repo.uid
    if (u == null) { trySend(null); close(); return@callbackFlow }
    val reg = Repo.db.collection("verifRequests").document(u).addSnapshotListener { s, _ ->
        val d = s?.data
        // Missing documents, deleted documents and listener errors all emit null.
        trySend(if (s == null || d == null) null else Repo.verifReqFrom(u, d))
    }
    awaitClose { reg.remove() }
}
