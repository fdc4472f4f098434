/*
 * Suspends until a Firestore write batch commits, then returns the commit result.
 */
package zone

import com.google.firebase.firestore.WriteBatch
import kotlinx.coroutines.tasks.await

internal suspend fun commitBatch(batch: WriteBatch) = batch.commit().await()
