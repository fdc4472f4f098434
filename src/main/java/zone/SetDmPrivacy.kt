package zone

import kotlinx.coroutines.tasks.await

// Wer mir Direktnachrichten schicken darf (Feld "dmPrivacy" im Profil).
suspend fun setDmPrivacy(uid: String, value: String) = Repo.db.collection("profiles").document(uid).update("dmPrivacy", value).await()
