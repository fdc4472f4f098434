/*
 * Commits a prepared write batch and suspends until Firestore finishes, throwing if the commit
 * fails.
 */
package zone

import com.google.firebase.firestore.WriteBatch
import kotlinx.coroutines.tasks.await

suspend fun unmarkBestAnswerCommit(batch: WriteBatch): Void? {
    return batch.commit().await()
}
