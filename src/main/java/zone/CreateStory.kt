/*
 * Writes the data as a new stories document with a generated id.
 */
package zone

import kotlinx.coroutines.tasks.await

suspend fun createStory(data: Map<String, Any>): Void? =
    Repo.db.collection("stories").document().set(data).await()
