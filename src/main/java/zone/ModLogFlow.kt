/*
 * Streams up to 300 mod-log entries by descending at, re-emitting the full list on every snapshot.
 */
package zone

import com.google.firebase.firestore.Query
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

// Latest 300 mod-log entries, newest first.
fun modLogFlow(): Flow<List<ModLogItem>> = callbackFlow {
    val reg = Repo.db.collection("modlog").orderBy("at", Query.Direction.DESCENDING).limit(300L)
        .addSnapshotListener { s, _ ->
            trySend((s?.documents ?: emptyList()).map {
                // Absent fields fall back to empty strings or 0; a listener error yields a null
                // snapshot and emits an empty list.
                ModLogItem(it.id, it.getString("uid") ?: "", it.getString("name") ?: "",
                    it.getString("action") ?: "", it.getString("target") ?: "",
                    it.getString("detail") ?: "", it.getLong("at") ?: 0L)
            })
        }
    awaitClose { reg.remove() }
}
