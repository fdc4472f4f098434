/*
 * Streams a target's ratings live, mapping each snapshot into Rating objects sorted newest first;
 * listener errors go to Repo.error and send nothing.
 */
package zone

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

/** Feed de valoraciones de un objetivo (/ratings/{target}/items). */
internal suspend fun ProducerScope<List<Rating>>.ratingsFlow(target: String) {
    // At most 300 items are fetched; sorting by at happens afterwards, client-side.
    val reg = Repo.db.collection("ratings").document(target)
        .collection("items")
        .limit(300)
        .addSnapshotListener { snap, e ->
            if (e != null) { Repo.error.value = e.message; return@addSnapshotListener }
            // Every snapshot resends the whole list; a null snapshot sends an empty one.
            trySend(
                (snap?.documents ?: emptyList()).map { d ->
                    val m = d.data ?: emptyMap()
                    // The document id is the rater's uid.
                    Rating(
                        raterUid = d.id,
                        raterName = Repo.str(m, "raterName"),
                        raterAvatar = Repo.str(m, "raterAvatar"),
                        raterSince = Repo.lng(m, "raterSince"),
                        stars = Repo.int(m, "stars"),
                        comment = Repo.str(m, "comment"),
                        at = Repo.lng(m, "at")
                    )
                }.sortedByDescending { it.at }
            )
        }
    // Removes the listener once the flow closes.
    awaitClose { reg.remove() }
}
