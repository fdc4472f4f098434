/*
 * Sets or clears one user's entry in a thread's mute map.
 */
package zone

import com.google.firebase.firestore.FieldValue
import kotlinx.coroutines.tasks.await

/**
 * An until of 0 deletes the user's key instead of storing zero.
 */
internal suspend fun setChatMute(threadId: String, u: String, until: Long) = Repo.db.collection("threads").document(threadId).update("mute.$u", if (until == 0L) FieldValue.delete() else until).await()
