package zone

import kotlinx.coroutines.tasks.await

// Gemerkten Post einem Ordner zuweisen (Name getrimmt, höchstens 30 Zeichen).
suspend fun setSavedFolder(uid: String, postId: String, folder: String) = Repo.db.collection("profiles").document(uid)
    .collection("saved").document(postId).update("folder", folder.trim().take(30)).await()
