/*
 * Suspends until the given Firestore write batch commits, rethrowing any commit failure.
 */
package zone

import com.google.firebase.firestore.WriteBatch
import kotlinx.coroutines.tasks.await

internal suspend fun commitBatch(batch: WriteBatch) =
    batch.commit().await()
