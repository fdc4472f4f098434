/*
 * Sets opened to true on one message of a thread, suspending until Firestore confirms.
 */
package zone

import kotlinx.coroutines.tasks.await

internal suspend fun markOnceOpened(threadId: String, msgId: String) =
    Repo.db.collection("threads").document(threadId).collection("messages").document(msgId).update("opened", true).await()
