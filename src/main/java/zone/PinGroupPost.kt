/*
 * Writes postId, or null when none is given, into the group's pinnedPostId field.
 */
package zone

import kotlinx.coroutines.tasks.await

internal suspend fun pinGroupPost(gid: String, postId: String?) =
    Repo.db.collection("groups").document(gid)
        .update("pinnedPostId", postId).await()
