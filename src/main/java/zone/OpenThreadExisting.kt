/*
 * Suspends for a one-time read and returns the Firestore document's snapshot.
 */
package zone

import com.google.firebase.firestore.DocumentReference
import kotlinx.coroutines.tasks.await

internal suspend fun openThreadExisting(ref: DocumentReference) = ref.get().await()
