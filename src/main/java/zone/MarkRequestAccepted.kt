/*
 * Suspends while setting the referenced document's status field to accepted.
 */
package zone

import com.google.firebase.firestore.DocumentReference
import kotlinx.coroutines.tasks.await

internal suspend fun markRequestAccepted(tRef: DocumentReference) =
    tRef.update("status", "accepted").await()
