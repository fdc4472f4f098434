/*
 * Commits the given write batch and suspends until Firestore finishes, throwing if the commit
 * fails.
 */
package zone

import com.google.firebase.firestore.WriteBatch
import kotlinx.coroutines.tasks.await

suspend fun unfriendCommit(b: WriteBatch): Void? {
    return b.commit().await()
}
