/*
 * Replaces the audio document under id with the given string fields and waits for the write to
 * finish.
 */
package zone

import kotlinx.coroutines.tasks.await

suspend fun uploadAudioDocument(id: String, data: Map<String, String>): Void? {
    return Repo.db.collection("audio").document(id).set(data).await()
}
