package zone

import com.google.firebase.firestore.Query
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** Rapoarte — live, cele mai noi primele; listener-ul se inchide la oprirea colectarii. */
fun reports(): Flow<List<Report>> = callbackFlow {
    // The 200 newest by createdAt; reports without one are left out of the query.
    val reg = Repo.db.collection("reports").orderBy("createdAt", Query.Direction.DESCENDING).limit(200).addSnapshotListener { s, e ->
        if (e != null) { Repo.error.value = e.message; return@addSnapshotListener }
        // After an error nothing is sent, so collectors keep the last list.
        trySend((s?.documents ?: emptyList()).map { Repo.reportFrom(it.id, it.data ?: emptyMap()) }
            .sortedByDescending { it.createdAt })
    }
    awaitClose { reg.remove() }
}
