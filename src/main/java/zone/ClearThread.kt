package zone

import kotlinx.coroutines.tasks.await

/**
 * Marks the thread as cleared for user [u] at the current time and resets
 * that user's unread count.
 */
suspend fun clearThread(threadId: String, u: String) =
    Repo.db.collection("threads").document(threadId)
        .update(mapOf("cleared.$u" to System.currentTimeMillis(), "unread.$u" to 0L)).await()
