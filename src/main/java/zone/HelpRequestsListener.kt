/*
 * Streams help requests into a producer channel: a snapshot listener turns each result into a
 * sorted HelpReq list and sends it, until the channel closes and the listener is removed.
 */
package zone

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal suspend fun ProducerScope<List<Repo.HelpReq>>.listenHelpRequests() {
    // The expiry cutoff is taken once, when listening starts, so requests expiring later still
    // stay listed.
    val reg = Repo.db.collection("helpRequests").whereGreaterThan("expiresAt", System.currentTimeMillis()).limit(200)
        .addSnapshotListener { qs, e ->
            if (e != null) { Repo.error.value = e.message; return@addSnapshotListener }
            // Open requests come first because false sorts before true, newest first within each
            // group.
            trySend((qs?.documents ?: emptyList()).map { d ->
                val m = d.data ?: emptyMap<String, Any>()
                Repo.HelpReq(
                    id = d.id, uid = Repo.str(m, "uid"), name = Repo.str(m, "name"),
                    avatar = Repo.str(m, "avatar"), text = Repo.str(m, "text"),
                    emoji = Repo.str(m, "emoji"), createdAt = Repo.lng(m, "createdAt"),
                    expiresAt = Repo.lng(m, "expiresAt"), done = Repo.bool(m, "done"),
                    helpers = Repo.int(m, "helpers"),
                )
            }.sortedWith(compareBy<Repo.HelpReq> { it.done }.thenByDescending { it.createdAt }))
        }
    awaitClose { reg.remove() }
}
