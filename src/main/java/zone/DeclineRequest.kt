/*
 * Deletes the requester's document from the group's requests subcollection and awaits completion.
 */
package zone

import kotlinx.coroutines.tasks.await

suspend fun declineRequest(gid: String, requesterUid: String): Void? =
    Repo.db.collection("groups").document(gid).collection("requests")
        .document(requesterUid).delete().await()
