package zone

import kotlinx.coroutines.tasks.await

/** CONFIDENTIALITATE: fiecare persoana isi alege cine ii vede prietenii/urmaritorii/urmaritii.
 *   • hideSearch=true o ascunde din cautare; isPrivate marcheaza profilul ca privat. */
suspend fun savePrivacy(u: String, friendsVis: String, followersVis: String, followingVis: String,
                          hideSearch: Boolean, isPrivate: Boolean) {
    // Other profile fields stay untouched, and update fails if the document is missing.
    Repo.db.collection("profiles").document(u)
        .update(mapOf("friendsVis" to friendsVis, "followersVis" to followersVis, "followingVis" to followingVis,
                      "hideSearch" to hideSearch, "isPrivate" to isPrivate))
        .await()
}
