/*
 * Commits the given Firestore write batch and suspends until the commit completes.
 */
package zone

import com.google.firebase.firestore.WriteBatch
import kotlinx.coroutines.tasks.await

internal suspend fun commitLeaveGroup(batch: WriteBatch) = batch.commit().await()
