/*
 * Suspends until the given write batch commits, throwing if the commit fails.
 */
package zone

import com.google.firebase.firestore.WriteBatch
import kotlinx.coroutines.tasks.await

suspend fun createPostCommit(batch: WriteBatch) = batch.commit().await()
