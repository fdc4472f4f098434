/*
 * Suspends while storing the given reference as the profile's cover field.
 */
package zone

import kotlinx.coroutines.tasks.await

internal suspend fun setCover(u: String, ref: String) =
    Repo.db.collection("profiles").document(u).update("cover", ref).await()
