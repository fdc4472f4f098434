package zone

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.tasks.await

// Looks the query up in the usernames collection and adds the matching profile to the results.
internal suspend fun ProducerScope<List<Profile>>.searchPeopleUser(
    q: String,
    results: LinkedHashMap<String, Profile>,
    emit: (String, LinkedHashMap<String, Profile>, ProducerScope<List<Profile>>) -> Unit
) {
    // Any lookup or load failure is swallowed, leaving results unchanged.
    runCatching {
        val doc = Repo.db.collection("usernames")
            .document(q.replace(" ", "")).get().await()
        val uid = doc.getString("uid") ?: return@runCatching
        Repo.loadProfile(uid)?.let { results[uid] = it; emit(q, results, this) }
    }
}
