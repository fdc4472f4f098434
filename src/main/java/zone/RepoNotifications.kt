package zone

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

internal fun notificationsFlow(): Flow<List<Notif>> = callbackFlow {
    // With no signed-in user, the flow emits one empty list and completes without listening.
    val uid = Repo.uid ?: run { trySend(emptyList()); close(); return@callbackFlow }
    val reg =
        Repo.db.collection("notifications").document(uid).collection("items").limit(100)
            .addSnapshotListener { snapshot, error ->
                if (error != null) { Repo.error.value = error.message; return@addSnapshotListener }
                // The filter runs after the 100-item limit, so fewer than 100 may arrive.
                val notifs =
                    snapshot?.documents?.map { doc -> Repo.notifFrom(doc.id, doc.data ?: emptyMap()) }
                        .orEmpty()
                        .filter { it.type != "message" && it.type != "friend_request" }
                        .sortedByDescending { it.createdAt }
                trySend(notifs)
            }
    // Removes the Firestore listener when the collector cancels, so no listener is left behind.
    awaitClose { reg.remove() }
}
