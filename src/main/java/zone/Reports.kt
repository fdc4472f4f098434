package zone

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** Rapoarte — live, cele mai noi primele; listener-ul se inchide la oprirea colectarii. */
fun reports(): Flow<List<Report>> = callbackFlow {
    // The 200 limit applies before sorting, in Firestore's default document-id order.
    val reg = Repo.db.collection("reports").limit(200).addSnapshotListener { s, e ->
        if (e != null) { Repo.error.value = e.message; return@addSnapshotListener }
        // After an error nothing is sent, so collectors keep the last list.
        trySend((s?.documents ?: emptyList()).map { Repo.reportFrom(it.id, it.data ?: emptyMap()) }
            .sortedByDescending { it.createdAt })
    }
    awaitClose { reg.remove() }
}
