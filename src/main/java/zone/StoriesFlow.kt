/*
 * Builds a live list of StoryGroup from two snapshot listeners: one for unexpired public stories
 * and one for stories whose allowed array holds the current uid. Each listener replaces its own
 * list, then rebuilds the merged, id-deduplicated list in shared local state. Changes to the
 * following, friend or blocked sets also re-emit from that shared list. emitStoryGroups filters,
 * groups and orders the stories on every emission.
 */
package zone

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

internal suspend fun ProducerScope<List<StoryGroup>>.observeStories() {
    // Each listener owns one of these lists. The stories list keeps their merged result so the set
    // watcher can re-emit without a query.
    var publicStories: List<Story> = emptyList()
    var dmStories: List<Story> = emptyList()
    var stories: List<Story> = emptyList()

    val regPublic = Repo.db.collection("stories")
        .whereEqualTo("aud", "public")
        .whereGreaterThan("expiresAt", System.currentTimeMillis())
        .limit(400)
        .addSnapshotListener { snap, e ->
            if (e != null) { Repo.error.value = e.message; return@addSnapshotListener }
            publicStories = (snap?.documents ?: emptyList()).map { d -> Repo.storyFrom(d.id, d.data ?: emptyMap()) }
            stories = (publicStories + dmStories).distinctBy { it.id }
            emitStoryGroups(stories)
        }

    val myUid = Repo.uid
    // With no uid, there is no DM listener and only public stories arrive.
    val regDm = if (myUid != null) Repo.db.collection("stories").whereArrayContains("allowed", myUid).limit(300)
        .addSnapshotListener { snap, e ->
            if (e != null) { Repo.error.value = e.message; return@addSnapshotListener }
            dmStories = (snap?.documents ?: emptyList()).map { d -> Repo.storyFrom(d.id, d.data ?: emptyMap()) }
            stories = (publicStories + dmStories).distinctBy { it.id }
            emitStoryGroups(stories)
        } else null

    val following = Repo.followingSet
    val friends = Repo.friendSet
    // Re-emit whenever the follow, friend or block sets change.
    val followWatch = launch {
        combine(following, friends, Repo.blockedSet) { followingSet, friendSet, _ -> followingSet to friendSet }.collect {
            emitStoryGroups(stories)
        }
    }
    awaitClose {
        regPublic.remove()
        regDm?.remove()
        followWatch.cancel()
    }
}

private fun ProducerScope<List<StoryGroup>>.emitStoryGroups(stories: List<Story>) {
    val now = System.currentTimeMillis()
    val me = Repo.uid
    // The viewer's own uid is added so their stories pass even if they are not in either set.
    val allowedSenders = Repo.followingSet.value + Repo.friendSet.value + listOfNotNull(me)
    // Expiry is checked again here because the query's cutoff was fixed when the listener was set
    // up.
    val active = stories.filter {
        it.expiresAt > now && it.uid in allowedSenders && it.uid !in Repo.blockedSet.value
    }
    val groups = active
        .groupBy { it.uid }
        .map { (senderUid, list) ->
            val sorted = list.sortedBy { it.createdAt }
            // The name and avatar come from the newest story, because the list is sorted by
            // ascending createdAt.
            StoryGroup(senderUid, sorted.last().authorName, sorted.last().authorAvatar, sorted)
        }
        .sortedByDescending { it.stories.last().createdAt }
    // Own group first, then the rest.
    val ordered = groups.partition { it.uid == me }.let { it.first + it.second }
    trySend(ordered)
}
