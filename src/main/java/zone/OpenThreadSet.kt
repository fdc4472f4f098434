/*
 * Suspends until the given map overwrites the whole Firestore document through set.
 */
package zone

import com.google.firebase.firestore.DocumentReference
import kotlinx.coroutines.tasks.await

internal suspend fun openThreadSet(ref: DocumentReference, data: Map<String, Any>) =
    ref.set(data).await()
