/*
 * Builds the screens for browsing posts: the home feed with its composer, Explore's ranked posts,
 * search over posts and people, and one topic's posts. Each screen turns a Repo flow into Compose
 * state with produceState, keyed on the inputs that should restart it, so a new limit, period,
 * query or topic id cancels the old collection and starts a fresh one. The home feed also shows a
 * boosted post and an official pin above the list, and filters both out of the main list so
 * neither appears twice. postEffect counts one view per device through Prefs, and timeUntil
 * formats a countdown.
 */
package zone

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DynamicFeed
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.PersonSearch
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.Topic
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.firebase.firestore.FieldValue
import kotlinx.coroutines.tasks.await

// Create-post box: avatar, rounded prompt field and an icon button. Opens the composer.
@Composable
fun ComposerBox() {
    val user by Repo.user.collectAsState()
    // myP is null until the profile arrives, so the avatar first gets an empty name and picture.
    val myP by Repo.myProfile.collectAsState()
    // The prompt field and the photo button share this action. Signed-out users go to Auth instead
    // of the composer.
    val openComposer = { if (user == null) Nav.go(Route.Auth) else Nav.go(Route.CreatePost(null)) }
    Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        // This switches to the Account tab without the sign-in check used by openComposer.
        Avatar(myP?.display() ?: "", myP?.avatar ?: "", 42.dp, Modifier.clickable { Nav.tab(Route.Account) })
        Spacer(Modifier.width(10.dp))
        // weight(1f) gives the prompt all the width left between avatar and button;
        // RoundedCornerShape(50) is a percentage, so at 42dp high the ends are fully round.
        Box(Modifier.weight(1f).height(42.dp).clip(RoundedCornerShape(50))
            .border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(50))
            .clickable { openComposer() }.padding(horizontal = 16.dp), contentAlignment = Alignment.CenterStart) {
            Text(tr("mind"), color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1)
        }
        Spacer(Modifier.width(6.dp))
        IconButton(openComposer) { Icon(Icons.Filled.PhotoLibrary, tr("photo"), tint = MaterialTheme.colorScheme.primary) }
    }
}

/**
 * A 6dp band in a faded surface colour that separates the cards in the lists of both files.
 */
@Composable fun SectionGap() = Box(Modifier.fillMaxWidth().height(6.dp).background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = .6f)))

/** Home: composer, the featured (boosted) post once, the official pin, then the live feed with pinned posts first. */
@Composable
fun FeedScreen() {
    // Kept as the State object, not unwrapped, because FeedItemContent receives the State itself.
    val cfgState = Repo.config.collectAsState()
    val user by Repo.user.collectAsState()
    val listState = rememberLazyListState()
    // Page size of the live feed, starting at 40; it keys the feed's produceState, so every change
    // restarts Repo.feed with the new limit.
    val limit = remember { mutableLongStateOf(40L) }
    // Bumping this restarts the feed collection with the same limit; only feedScrollEffect is
    // handed it.
    val refreshKey = remember { mutableIntStateOf(0) }
    // A one-slot array holds the last FeedSignal.top value handled; it isn't Compose state, so
    // writing it causes no recomposition, and it starts at the value seen on first composition.
    val seenSig = remember { intArrayOf(FeedSignal.top.intValue) }
    // Any change to limit, refreshKey or the signed-in uid cancels the running collection and
    // starts a new one; the previous list stays on screen until the new flow emits.
    val posts by produceState(emptyList<Post>(), limit.longValue, refreshKey.intValue, user?.uid) { Repo.feed(limit.longValue).collect(PostsCollector(this)) }
    // Newest post boosted within seven days that Prefs hasn't recorded as seen; e.g. unseen boosts
    // 2 and 5 days old give the 2-day one, and an 8-day boost never counts.
    val boosted = remember(posts) {
        // Recomputed only when posts changes, so marking the boost seen below doesn't remove it
        // from the screen at once; it drops out the next time posts changes.
        val since = System.currentTimeMillis() - 7 * DAY
        posts.filter { it.boostedAt > since && it.id !in Prefs.seenBoosts() }.maxByOrNull { it.boostedAt }
    }
    // Keyed on the id, so each featured post is written to Prefs once when it first appears.
    LaunchedEffect(boosted?.id) { boosted?.let { Prefs.markBoostSeen(it.id) } }
    val official by Official.cfg.collectAsState()
    // pinId is null when no id is set or pinUntil has passed; this is checked at composition, so
    // an expired pin goes away on the next recomposition.
    val pinId = official.pinPostId.takeIf { it.isNotBlank() && official.pinUntil > System.currentTimeMillis() }
    // When pinId turns null, the value is reset to null instead of keeping the old post.
    val officialPost by produceState<Post?>(null, pinId) { if (pinId != null) Repo.post(pinId).collect(PinnedPostCollector<Post>(this)) else value = null }
    // Drops the featured and pinned posts so they aren't listed twice, then orders with
    // PinnedFirstComparator; sortedWith is stable, so posts that compare equal keep feed order.
    val list = remember(posts, boosted) { posts.filter { it.id != boosted?.id && it.id != pinId }.sortedWith(PinnedFirstComparator()) }
    // Reading FeedSignal.top here subscribes this screen to it, so each new signal restarts the
    // scroll effect below.
    val sig = FeedSignal.top.intValue
    LaunchedEffect(sig) { feedScrollEffect(sig, seenSig, listState, limit, refreshKey) }
    LaunchedEffect(list) { feedLimitEffect(listState, list, limit) }
    val row = FeedItemContent(list, cfgState)
    // A blank notice adds no row.
    val notice = loc(cfgState.value.noticeAr, cfgState.value.noticeEn)
    LazyColumn(Modifier.fillMaxSize(), state = listState) {
        if (notice.isNotBlank()) item { Text(notice, Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.secondaryContainer)
            .padding(horizontal = 16.dp, vertical = 8.dp), MaterialTheme.colorScheme.onSecondaryContainer) }
        if (official.bannerActive()) item {
            // Falls back to the "farm" swatch when bannerColor names none; the !! throws if that
            // swatch is missing too.
            val s = swatch(official.bannerColor) ?: swatch("farm")!!
            Text("${official.bannerEmoji} ${official.bannerText}", Modifier.fillMaxWidth().padding(12.dp).clip(RoundedCornerShape(14.dp))
                .background(s.brush).padding(14.dp), Color.White, fontWeight = FontWeight.Bold)
        }
        item(content = storiesBarItem)
        item(content = headerItem)
        item(content = sectionGapItem)
        // Up to two labelled cards, featured first, then pinned. Each is keyed by its label so
        // they stay distinct lazy items, and a null post adds nothing.
        for ((label, p) in listOf("⭐ " + tr("featured_post") to boosted, "📌 " + tr("pinned") to officialPost)) if (p != null) item(key = label) {
            Text(label, Modifier.padding(start = 18.dp, top = 6.dp), MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold)
            PostCard(p, cfgState.value)
            SectionGap()
        }
        // The test uses the raw posts, not the filtered list, so a feed whose only posts are the
        // featured or pinned one shows no empty state.
        if (posts.isEmpty()) item { EmptyState(Icons.Filled.DynamicFeed, tr("no_posts"), tr("empty_feed_hint"), newPostButton) }
        // Index-based items: the key and content-type functions get the same list, and row draws
        // the post at each index.
        items(list.size, FeedItemKeyFunction({ (it as Post).id }, list), FeedItemContentTypeFunction({ "post" }, list)) { row.invoke(this, it) }
        // A loading row shows while the list is as long as the limit. E.g. limit 40 and 40 listed
        // posts shows it; 40 fetched posts with one of them featured leaves 39 listed, so it
        // doesn't show.
        if (list.size >= limit.longValue) item(content = loadingBox)
    }
}

/** Topics, and the most liked and commented posts of today, this week or this month. */
@Composable
fun ExploreScreen() {
    val cfg by Repo.config.collectAsState()
    var period by remember { mutableStateOf("day") }
    // getValue throws for any key missing from this map, so period must only ever be set to one of
    // the three chip ids below; "week" gives days = 7.
    val days = mapOf("day" to 1L, "week" to 7L, "month" to 30L).getValue(period)
    // Keyed on period alone, so the start time is fixed when a period is picked and doesn't move
    // forward while the screen stays open.
    val posts by produceState(emptyList<Post>(), period) {
        Repo.popular(System.currentTimeMillis() - days * DAY).collect(PostListCollector(this))
    }
    val ranked = remember(posts) {
        // Maps each id to its place in the Repo result; OrderTieBreakComparator is handed this map
        // next to the likes + comments sort value, e.g. 5 likes and 3 comments sort as 8.
        val order = HashMap(posts.withIndex().associate { it.value.id to it.index })
        posts.sortedWith(OrderTieBreakComparator(SelectorDescComparator { it.likes + it.comments }, order))
    }
    LazyColumn(Modifier.fillMaxSize()) {
        item {
            // Hidden topics are left out, and the rest follow their order field; tapping a chip
            // opens that topic's screen.
            val topics = cfg.topics.filter { it.visible }.sortedBy { it.order }
            ChipRow(topics.map { it.id to "${it.emoji} ${it.name()}" }, "", Modifier.padding(12.dp)) { Nav.go(Route.Topic(it)) }
            // Picking a period sets period, which re-keys the produceState above and fetches
            // again.
            ChipRow(listOf("day" to tr("ex_today"), "week" to tr("ex_week"), "month" to tr("ex_month")), period,
                Modifier.padding(horizontal = 12.dp)) { period = it }
        }
        if (ranked.isEmpty()) item { EmptyState(Icons.Filled.Explore, tr("ex_empty")) }
        items(ranked, key = { it.id }) { PostCard(it, cfg); SectionGap() }
    }
}

/** Posts holding the typed words, or people by name and @username. */
@Composable
fun SearchScreen() {
    val cfgState = Repo.config.collectAsState()
    // q keys both searches, so every keystroke restarts the active one.
    var q by remember { mutableStateOf("") }
    var tab by remember { mutableStateOf("posts") }
    Column(Modifier.fillMaxSize()) {
        TopBar(tr("search"), Nav::back)
        OutlinedTextField(q, { q = it }, Modifier.fillMaxWidth().padding(horizontal = 12.dp), placeholder = { Text(tr("search_hint")) }, singleLine = true)
        ChipRow(listOf("posts" to tr("posts_tab"), "people" to tr("people")), tab, Modifier.padding(12.dp)) { tab = it }
        // Only the selected tab's produceState is in composition, so switching tabs drops the
        // other search; coming back starts it again from an empty list.
        if (tab == "posts") {
            val posts = produceState(emptyList<Post>(), q) { Repo.searchPosts(q).collect(PostListCollector(this)) }.value
            val row = PostListItem(posts, cfgState)
            val key = PostListKey({ (it as Post).id }, posts)
            LazyColumn(Modifier.fillMaxSize()) {
                // The key falls back to the index when the key function gives null.
                items(posts.size, { key(it) ?: it }, PostListContentType({ "post" }, posts)) { row.invoke(this, it) }
            }
        } else {
            val people = produceState(emptyList<Profile>(), q) { Repo.searchPeople(q).collect(ProfileListCollector(this)) }.value
            val row = ProfileListItem(people)
            val key = ProfileListKey({ (it as Profile).uid }, people)
            // With no results, the message depends on the length after searchNorm: under two
            // characters it shows search_people_hint, otherwise no_people_found.
            if (people.isEmpty()) EmptyState(Icons.Filled.PersonSearch, tr(if (Repo.searchNorm(q).length < 2) "search_people_hint" else "no_people_found"))
            LazyColumn(Modifier.fillMaxSize().padding(horizontal = 8.dp)) {
                items(people.size, { key(it) ?: it }, ProfileListContentType({ "person" }, people)) { row.invoke(this, it) }
            }
        }
    }
}

/**
 * A topic's posts under a title taken from config; when config has no topic with this id, the raw
 * id is the title.
 */
@Composable
fun TopicScreen(id: String) {
    val cfgState = Repo.config.collectAsState()
    val topic = cfgState.value.topics.firstOrNull { it.id == id }
    // null means not loaded yet, which lets the screen tell loading apart from a topic with no
    // posts.
    val posts by produceState<List<Post>?>(null, id) { Repo.topicFeed(id).collect(TopicPostsCollector(this)) }
    Column(Modifier.fillMaxSize()) {
        TopBar(topic?.let { "${it.emoji} ${it.name()}" } ?: id, Nav::back)
        // Sorted again on every recomposition, pinned posts first.
        val list = posts?.sortedWith(PinnedFirstComparator())
        when {
            list == null -> LoadingBox()
            list.isEmpty() -> EmptyState(Icons.Filled.Topic, tr("no_posts_topic"))
            else -> {
                val row = TopicPostItemContent(list, cfgState)
                LazyColumn(Modifier.fillMaxSize()) {
                    items(list.size, TopicItemKey({ it.id }, list), TopicItemContentType({ "post" }, list)) { row.invoke(this, it); SectionGap() }
                }
            }
        }
    }
}

/** A feed row came on screen: one view per device, then the post counts as seen. */
suspend fun postEffect(post: Post) {
    // Prefs is checked and marked before the network write, so any later call for this post
    // returns here, even if the increment below failed; runCatching drops that failure.
    if (post.id in Prefs.seenPosts()) return
    Prefs.markPostSeen(post.id)
    // FieldValue.increment adds on the server, so views from different devices add up instead of
    // overwriting each other.
    runCatching { Repo.db.collection("posts").document(post.id).update("views", FieldValue.increment(1)).await() }
}

/** What is left until [t], e.g. "3d 4h", "5h 10m" or "12m". */
fun timeUntil(t: Long): String {
    // A time in the past clamps to zero and gives the minutes-only form with 0.
    val diff = (t - System.currentTimeMillis()).coerceAtLeast(0L)
    // E.g. diff 97,500,000 ms: d = 1, h = 27 % 24 = 3, m = 1625 % 60 = 5, giving "1d 3h". Minutes
    // are left out once days show.
    val d = diff / 86_400_000; val h = diff / 3_600_000 % 24; val m = diff / 60_000 % 60
    return when {
        d > 0 -> if (isAr()) "$d ي $h س" else "${d}d ${h}h"
        h > 0 -> if (isAr()) "$h س $m د" else "${h}h ${m}m"
        else -> if (isAr()) "$m د" else "${m}m"
    }
}

/** Opens the profile holding @[handle], or calls [onMissing]. */
suspend fun openMention(handle: String, onMissing: () -> Unit) {
    // A null uid from resolveUsername sends the caller's onMissing instead of navigating.
    val uid = Repo.resolveUsername(handle)
    if (uid != null) Nav.go(Route.Profile(uid)) else onMissing()
}

/**
 * Returns a click handler that opens this profile's page by uid.
 */
fun profileClick(profile: Profile): () -> Unit = { Nav.go(Route.Profile(profile.uid)) }

@Composable
fun ProfileCardContent(profile: Profile) {
    Row(Modifier.fillMaxWidth().padding(10.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        Avatar(profile.display(), profile.avatar, 44.dp)
        Column {
            // A check mark follows the name when showsBadge is true.
            Text(profile.display() + if (profile.showsBadge()) " ✔" else "", fontWeight = FontWeight.Bold, maxLines = 1)
            // The @handle line is left out when the handle is blank.
            if (profile.handle.isNotBlank()) Text("@${profile.handle}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
