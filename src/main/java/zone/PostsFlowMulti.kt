package zone

import com.google.firebase.firestore.Query
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

/**
 * Live de varias consultas combinado: espera a que todas respondan,
 * dedupe por id y ordena de mas reciente a mas antiguo.
 */
internal suspend fun ProducerScope<List<Post>>.postsFlowMulti(
    queries: List<Query>, groups: Boolean
) {
    // One slot per query. Null means that query has not answered yet, so nothing is sent until
    // every query has answered once.
    val lists = arrayOfNulls<List<Post>>(queries.size)
    val regs = queries.mapIndexed { i, q ->
        q.addSnapshotListener { snap, e ->
            if (e != null) {
                if (i == 0) Repo.error.value = e.message   // error solo con la primera consulta
                // A failed query counts as answered with no posts, but keeps its last good list if
                // it had one.
                lists[i] = lists[i] ?: emptyList()
            } else {
                lists[i] = (snap?.documents ?: emptyList()).map { d ->
                    Repo.postFrom(d.id, d.data ?: emptyMap())
                }
            }
            // The list is rebuilt from all slots on every snapshot. A post returned by two queries
            // appears once, as the copy from the earliest query.
            if (lists.none { it == null }) {
                trySend(lists.flatMap { it ?: emptyList() }
                    .distinctBy { it.id }
                    // Group posts only pass when groups is set.
                    .filter { groups || it.groupId.isBlank() }
                    .sortedByDescending { it.createdAt })
            }
        }
    }
    awaitClose { regs.forEach { it.remove() } }
}
