/*
 * Suspends until the given Firestore write batch commits; a failed commit throws.
 */
package zone

import com.google.firebase.firestore.WriteBatch
import kotlinx.coroutines.tasks.await

internal suspend fun commitJoinGroup(batch: WriteBatch) = batch.commit().await()
