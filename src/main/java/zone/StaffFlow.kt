/*
 * Streams the current staff profiles live from a Firestore listener.
 */
package zone

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

// Team-Mitglieder: alle Profile mit Rolle mod oder admin, live.
fun staffFlow(): Flow<List<Profile>> = callbackFlow {
    // On error the snapshot is null, so an empty list is sent.
    val reg = Repo.db.collection("profiles").whereIn("role", listOf("mod", "admin"))
        .addSnapshotListener { snap, _ -> trySend(snap?.documents?.mapNotNull { d -> d.data?.let { Repo.profileFrom(d.id, it) } } ?: emptyList()) }
    // Detaches the listener once collection stops.
    awaitClose { reg.remove() }
}
