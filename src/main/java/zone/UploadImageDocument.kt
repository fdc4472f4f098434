/*
 * Replaces the image document under id with the given string fields and waits for the write to
 * finish.
 */
package zone

import kotlinx.coroutines.tasks.await

suspend fun uploadImageDocument(id: String, data: Map<String, String>): Void? {
    return Repo.db.collection("images").document(id).set(data).await()
}
