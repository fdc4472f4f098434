package zone

import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

/** Online people search. Every typed word must appear in the profile's
 *  name / handle / farm name / player tag. Deleted profiles never show;
 *  profiles hidden from search only show when the query is exactly their
 *  handle. Ranked: exact handle match, friends, followed, verified, then
 *  by follower count. */
internal suspend fun ProducerScope<List<Profile>>.searchPeople(q: String) {
    val qq = Repo.searchNorm(q)
    // Queries under two normalized characters emit one empty list, then wait for the consumer to
    // close, like a normal search.
    if (qq.length < 2) { trySend(emptyList()); awaitClose { }; return }
    // Only the first word, cut to 15 characters, goes to the server; every other word is matched
    // locally below.
    val token = qq.split(Regex("\\s+")).first().take(15)
    val hits = LinkedHashMap<String, Profile>()
    // Filters and ranks every hit so far; run after each snapshot and after the exact username lookup.
    fun send() {
            val words = qq.split(Regex("\\s+")).filter { it.isNotBlank() }
            val list = hits.values.filter { p ->
                if (p.deleted) return@filter false
                val hay = Repo.searchNorm("${p.name} ${p.handle} ${p.farmName} ${p.playerTag}")
                val exactH = p.handle.isNotBlank() && Repo.searchNorm(p.handle) == qq
                (words.all { it in hay }) && (!p.hideSearch || exactH)
            }.sortedWith(
                compareByDescending<Profile> { Repo.searchNorm(it.handle) == qq }
                    .thenByDescending { Repo.friendSet.value.contains(it.uid) }
                    .thenByDescending { Repo.followingSet.value.contains(it.uid) }
                    .thenByDescending { it.verifiedNow() }
                    .thenByDescending { it.followers }
            )
            trySend(list)
    }
    // Only the first 40 profiles carrying the token are fetched.
    val reg = Repo.db.collection("profiles").whereArrayContains("kw", token)
        .limit(40).addSnapshotListener { snap, e ->
            if (e != null) { Repo.error.value = e.message; return@addSnapshotListener }
            // Keyed by document id, so a later snapshot replaces a profile rather than duplicating
            // it.
            snap?.documents?.forEach { d -> d.data?.let { hits[d.id] = Repo.profileFrom(d.id, it) } }
            send()
        }
    launch { searchPeopleUser(qq, hits) { _, _, _ -> send() } }
    // The listener is removed only when the consumer closes the channel.
    awaitClose { reg.remove() }
}
