/*
 * Writes a friend request under the id from Repo.reqId(me, target); set replaces any document
 * already at that id.
 */
package zone

import kotlinx.coroutines.tasks.await

/**
 * A null profile stores empty name and avatar strings.
 */
internal suspend fun sendFriendRequest(me: String, target: String, p: Profile?) =
    Repo.db.collection("friendRequests").document(Repo.reqId(me, target)).set(mapOf(
        "from" to me, "to" to target,
        "fromName" to (p?.display() ?: ""), "fromAvatar" to (p?.avatar ?: ""),
        "createdAt" to System.currentTimeMillis()
    )).await()
