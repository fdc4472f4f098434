/*
 * Suspends until the given fields are written onto profile uid's document.
 */
package zone

import kotlinx.coroutines.tasks.await

suspend fun saveStyle(uid: String, data: kotlin.collections.Map<String, Any>): Void? {
    return Repo.db.collection("profiles").document(uid).update(data).await()
}
