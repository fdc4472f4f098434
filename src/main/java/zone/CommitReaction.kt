/*
 * Suspends until the given Firestore write batch has been committed.
 */
package zone

import com.google.firebase.firestore.WriteBatch
import kotlinx.coroutines.tasks.await

internal suspend fun commitReaction(b: WriteBatch) { b.commit().await() }
