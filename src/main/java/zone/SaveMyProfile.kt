package zone

import kotlinx.coroutines.tasks.await

/** Editarea profilului propriu — rulez update DOAR pe campurile trimise: `set(data)` ar sterge
 *   campurile lipsa. */
suspend fun saveMyProfile(u: String, data: Map<String, Any>) {
    // update fails when the profile document does not exist yet.
    Repo.db.collection("profiles").document(u).update(data).await()
}
