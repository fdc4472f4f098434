package zone

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

/** Live del perfil. El elemento nulo marca un perfil sin datos. */
internal suspend fun ProducerScope<Profile?>.profileFlow(id: String) {
    val reg = Repo.db.collection("profiles").document(id)
        .addSnapshotListener { snap, e ->
            if (e != null) return@addSnapshotListener
            // A missing document sends null.
            val data = snap?.data
            trySend(
                if (snap != null && data != null) Repo.profileFrom(id, data) else null
            )
        }
    awaitClose { reg.remove() }
}
