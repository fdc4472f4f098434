/*
 * Commits the caller's prepared Firestore write batch, suspending until it finishes.
 */
package zone

import com.google.firebase.firestore.WriteBatch
import kotlinx.coroutines.tasks.await

internal suspend fun commitBestAnswer(batch: WriteBatch) = batch.commit().await()
