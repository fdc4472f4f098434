package zone

import kotlinx.coroutines.tasks.await

/**
 * Deletes the join request of user [u] from group [gid].
 */
suspend fun cancelGroupRequest(gid: String, u: String) =
    Repo.db.collection("groups").document(gid)
        .collection("requests").document(u).delete().await()
