/*
 * Sets one group member's mutedUntil, suspending until the write completes or throws.
 */
package zone

import kotlinx.coroutines.tasks.await

suspend fun muteMember(gid: String, memberUid: String, until: Long) =
    Repo.db.collection("groups").document(gid).collection("members").document(memberUid)
        .update("mutedUntil", until).await()
