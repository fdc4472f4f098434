/*
 * Turns Firestore snapshot listeners on the signed-in user's data into flows: a list of recent
 * notifications, and counters that re-subscribe whenever the user id changes. A listener error is
 * written to Repo.error instead of closing the flow, and each listener is removed when its flow is
 * cancelled.
 */
package zone

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.Query
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

internal fun notificationsFlow(): Flow<List<Notif>> = callbackFlow {
    // When signed out, this emits one empty list and closes, so no listener is attached.
    val uid = Repo.uid ?: run { trySend(emptyList()); close(); return@callbackFlow }
    val reg =
        Repo.db.collection("notifications").document(uid).collection("items")
            .orderBy("createdAt", Query.Direction.DESCENDING).limit(100)
            .addSnapshotListener { snapshot, error ->
                if (error != null) { Repo.error.value = error.message; return@addSnapshotListener }
                // The query returns at most 100 documents, so filtering out message and
                // friend_request entries can leave fewer than 100.
                val notifs =
                    snapshot?.documents?.map { doc -> Repo.notifFrom(doc.id, doc.data ?: emptyMap()) }
                        .orEmpty()
                        .filter { it.type != "message" && it.type != "friend_request" }
                        .sortedByDescending { it.createdAt }
                trySend(notifs)
            }
    awaitClose { reg.remove() }
}

/** A live count of the signed-in user's documents in [query] that [counts] (0 while signed out). */
@OptIn(ExperimentalCoroutinesApi::class)
internal fun liveCount(scope: CoroutineScope, query: (String) -> Query, counts: (DocumentSnapshot, String) -> Boolean): StateFlow<Int> =
    Repo.user.map { it?.uid }.distinctUntilChanged().flatMapLatest { me ->
        if (me == null) flowOf(0) else callbackFlow {
            // flatMapLatest cancels this flow when the uid changes, so the old user's listener is
            // removed before the new user is counted.
            val reg = query(me).addSnapshotListener { s, e ->
                if (e != null) { Repo.error.value = e.message; return@addSnapshotListener }
                // With three documents and two passing counts, this emits 2; a null snapshot emits
                // 0.
                trySend(s?.documents?.count { counts(it, me) } ?: 0)
            }
            awaitClose { reg.remove() }
        }
    }.stateIn(scope, SharingStarted.Eagerly, 0)
