package zone

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** Reactiile pe o postare — colectia reactions, cu numele reactorului pentru „cine a dat aprecierea". */
fun reactors(postId: String): Flow<List<Repo.Reactor>> = callbackFlow {
    // At most 300 reactions are listed; on a listener error the snapshot is null and an empty list
    // is sent.
    val reg = Repo.db.collection("posts").document(postId).collection("reactions").limit(300)
        .addSnapshotListener { s, _ ->
            trySend((s?.documents ?: emptyList()).map {
                // A missing type counts as "like"; a missing name or avatar becomes an empty
                // string.
                Repo.Reactor(it.id, it.getString("name") ?: "", it.getString("avatar") ?: "", it.getString("type") ?: "like")
            })
        }
    awaitClose { reg.remove() }
}
