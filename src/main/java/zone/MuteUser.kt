/*
 * Sets mutedUntil on a profile, suspending until the Firestore update completes.
 */
package zone

import kotlinx.coroutines.tasks.await

suspend fun muteUser(target: String, until: Long) =
    Repo.db.collection("profiles").document(target).update("mutedUntil", until).await()
