/*
 * Keeps one process-wide copy of the Firestore document config/official and of the awards
 * collection in two state flows, and writes changes back with merge-sets so each setter changes
 * only the fields it names. start() must run before cfg or awards hold anything but their
 * defaults; a setter never touches the flows itself, so a saved change reaches the UI only when
 * the listener delivers the next snapshot. Profile fields and the scheduled-post queue are written
 * straight to their own collections. The composables below read cfg: one draws the badge, one
 * animates the season emoji while the season is active, and one lists the posts of the stored
 * official uid.
 */
package zone

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

/** The zone's official presence: the live-applied zone config, achievements,
 *  name effects and the auto-publish queue. */
object Official {
    /**
     * Holds OfficialCfg() defaults until the first snapshot arrives, then each snapshot replaces
     * the whole value.
     */
    val cfg = MutableStateFlow(OfficialCfg())
    val awards = MutableStateFlow<List<Award>>(emptyList())
    /**
     * Lets start() run once, so repeated calls do not stack extra snapshot listeners.
     */
    private var started = false

    internal val db: FirebaseFirestore get() = FirebaseFirestore.getInstance()

    /** Merges the given fields into the official config document. */
    private suspend fun save(fields: Map<String, Any>) {
        // With SetOptions.merge, stored fields left out of the map keep their values, so each
        // setter overwrites only its own keys.
        db.collection("config").document("official").set(fields, SetOptions.merge()).await()
    }

    /** Single listeners for the live config + the achievement catalog. */
    fun start() {
        if (started) return
        started = true
        // A missing document or a listener error gives null data, and the early return then keeps
        // the previous cfg.
        db.collection("config").document("official").addSnapshotListener { d, _ ->
            val m = d?.data ?: return@addSnapshotListener
            // Every field falls back to a default when it is absent or has another type. Times are
            // read through Number because Firestore may hand back Long or Double. Blank emoji and
            // color become 🎉 and farm, and autoFollow defaults to true.
            cfg.value = OfficialCfg(
                officialUid = m["officialUid"] as? String ?: "",
                autoFollow = m["autoFollow"] as? Boolean ?: true,
                pinPostId = m["pinPostId"] as? String ?: "",
                pinUntil = (m["pinUntil"] as? Number)?.toLong() ?: 0L,
                bannerText = m["bannerText"] as? String ?: "",
                bannerEmoji = (m["bannerEmoji"] as? String).orEmpty().ifBlank { "🎉" },
                bannerColor = (m["bannerColor"] as? String).orEmpty().ifBlank { "farm" },
                bannerUntil = (m["bannerUntil"] as? Number)?.toLong() ?: 0L,
                season = m["season"] as? String ?: "",
                seasonUntil = (m["seasonUntil"] as? Number)?.toLong() ?: 0L
            )
        }
        db.collection("awards").addSnapshotListener { s, _ ->
            awards.value = (s?.documents ?: emptyList()).map {
                // Absent fields default to 🏆, an empty title and gold. Sorting by title keeps the
                // list order stable from one snapshot to the next.
                Award(it.id, it.getString("emoji") ?: "🏆", it.getString("title") ?: "", it.getString("color") ?: "gold")
            }.sortedBy { it.title }
        }
    }

    // ---- banner ----
    suspend fun setBanner(text: String, emoji: String, color: String, until: Long) =
        save(mapOf("bannerText" to text.trim().take(120), "bannerEmoji" to emoji,
            "bannerColor" to color, "bannerUntil" to until))
    /**
     * Only the text and the end time are reset; because of the merge, the last emoji and color
     * stay stored.
     */
    suspend fun clearBanner() =
        save(mapOf("bannerText" to "", "bannerUntil" to 0L))

    // ---- owner: claim the official account slot ----
    suspend fun claim() {
        val u = Repo.uid ?: return
        // Writes only for the owner, and only when the slot holds a different uid, so claiming
        // again costs no write; a signed-out caller returns silently.
        if (Repo.isOwner() && cfg.value.officialUid != u)
            save(mapOf("officialUid" to u))
    }

    // ---- auto-follow ----
    suspend fun setAutoFollow(on: Boolean) =
        save(mapOf("autoFollow" to on))

    // ---- pin ----
    suspend fun pin(postId: String, hours: Int) =
        save(mapOf("pinPostId" to postId, "pinUntil" to System.currentTimeMillis() + hours * 3_600_000L))
    /**
     * Clearing both fields means a pinUntil of 0 stands for no pin. pin() above sets the end as
     * now plus hours times 3,600,000 ms, for example 24 hours gives 86,400,000 ms; the Long factor
     * keeps that product from overflowing Int.
     */
    suspend fun unpin() =
        save(mapOf("pinPostId" to "", "pinUntil" to 0L))

    // ---- name effects ----
    suspend fun setNameFx(fx: String) {
        val u = Repo.uid ?: return
        // update() fails when the profile document does not exist yet, and await rethrows that
        // failure to the caller.
        db.collection("profiles").document(u).update("nameFx", fx).await()
    }

    /**
     * All three fields go in one update, so they change together or not at all.
     */
    suspend fun setOwnerExtras(fx: String, tag: String, glow: Boolean) {
        val u = Repo.uid ?: return
        db.collection("profiles").document(u).update(
            mapOf("nameFx" to fx, "roleTag" to tag, "postGlow" to glow)).await()
    }

    // ---- seasons & events ----
    suspend fun setSeason(s: String, days: Int) =
        save(mapOf("season" to s, "seasonUntil" to if (s.isBlank()) 0L else days * DAY + System.currentTimeMillis()))

    // ---- achievements ----
    suspend fun saveAward(a: Award) {
        val ref = if (a.id.isBlank()) db.collection("awards").document() else db.collection("awards").document(a.id)
        // Without merge this replaces the whole award document. The title is trimmed and cut to 40
        // characters.
        ref.set(mapOf("emoji" to a.emoji, "title" to a.title.trim().take(40), "color" to a.color)).await()
    }
    suspend fun deleteAward(id: String) {
        db.collection("awards").document(id).delete().await()
    }
    suspend fun setAward(uid: String, awardId: String, give: Boolean) {
        val arr = db.collection("profiles").document(uid)
        // arrayUnion adds the id only if it is absent, and arrayRemove drops every copy, so
        // repeating either call changes nothing more.
        val v = if (give) FieldValue.arrayUnion(awardId) else FieldValue.arrayRemove(awardId)
        arr.update("awards", v).await()
    }

    // ---- workshop: auto-publish queue ----
    suspend fun schedule(text: String, topic: String, at: Long, pinHours: Int) {
        // Unlike the other writers, this throws when signed out, so the caller learns that nothing
        // was queued.
        val u = Repo.uid ?: throw IllegalStateException("not signed in")
        db.collection("scheduled").add(mapOf("uid" to u, "text" to text.trim(), "topic" to topic,
            "at" to at, "pinHours" to pinHours, "createdAt" to System.currentTimeMillis())).await()
    }
    suspend fun deleteScheduled(id: String) {
        db.collection("scheduled").document(id).delete().await()
    }
    fun scheduledFlow(): Flow<List<ScheduledPost>> = callbackFlow {
        // Ascending order on at puts the post due soonest first.
        val r = db.collection("scheduled").orderBy("at", Query.Direction.ASCENDING)
            .addSnapshotListener { s, _ ->
                trySend((s?.documents ?: emptyList()).map {
                    // A missing topic becomes general and a missing time becomes 0. pinHours is
                    // stored as a Long and narrowed to Int.
                    ScheduledPost(it.id, it.getString("text") ?: "", it.getString("topic") ?: "general",
                        it.getLong("at") ?: 0L, (it.getLong("pinHours") ?: 0L).toInt())
                })
            }
        // Keeps the flow open until the collector cancels, then removes the listener.
        awaitClose { r.remove() }
    }
}

/** The official account's round seal: a gradient disc with a check, ringed in [ring]. */
@Composable
fun OfficialSeal(
    size: Dp,
    colors: List<Color> = listOf(Color(0xFFFFE082), Color(0xFFFFA000), Color(0xFFFFD54F), Color(0xFFFFE082)),
    ring: Color = Color(0xFFFFC107),
) {
    // The border is size / 14 wide, so 28.dp gives 2.dp. The default colors begin and end with the
    // same color, which closes the sweep without a seam.
    Box(Modifier.size(size).clip(CircleShape).background(Brush.sweepGradient(colors)).border(size / 14, ring, CircleShape),
        contentAlignment = Alignment.Center) {
        // The check fills 60% of the diameter, so 28.dp gives 16.8.dp.
        Icon(Icons.Filled.Check, null, Modifier.size(size * 0.6f), tint = Color.White)
    }
}

/** The seasons the studio can start; the season's emoji drifts over the main tabs while it lasts. */
val SEASONS = listOf("🌙", "🎉", "❄️", "🌸", "🌾", "🎃")

@Composable
fun SeasonOverlay() {
    val cfg = Official.cfg.collectAsState().value
    // When no season is active, nothing is composed and no animation starts.
    if (!cfg.seasonActive()) return
    // fall runs linearly from 0 to 1 every 12 seconds, then starts again.
    val fall by rememberInfiniteTransition(label = "season").animateFloat(0f, 1f, infiniteRepeatable(tween(12_000, easing = LinearEasing)), label = "fall")
    BoxWithConstraints(Modifier.fillMaxSize()) {
        repeat(7) { i ->
            val y = (fall + i / 7f) % 1f
            // The horizontal share i*37%100/100 gives 0, .37, .74, .11, .48, .85 and .22 for i
            // from 0 to 6. Subtracting 24.dp lets an emoji enter from above the top edge.
            Text(cfg.season, Modifier.offset(maxWidth * ((i * 37 % 100) / 100f), maxHeight * y - 24.dp).alpha(0.6f), fontSize = 22.sp)
        }
    }
}

/** The official account's posts with their views, likes and comments; the bar is views over all users. */
@Composable
fun OfficialStatsScreen() {
    val uid = Official.cfg.collectAsState().value.officialUid
    // Keyed on uid, so the collection restarts when the official uid in cfg changes.
    val posts = produceState(emptyList<Post>(), uid) { Repo.userPosts(uid).collect(OfficialStatsPostsCollector<Unit>(this)) }.value
    // Fetched once; a failure or a missing s_users entry leaves 0.
    val users = produceState(0L) { value = runCatching { Repo.adminStats()["s_users"]?.toLong() ?: 0L }.getOrDefault(0L) }
    Column(Modifier.fillMaxSize()) {
        TopBar(t2("إحصائيات الحساب الرسمي", "Official account stats"), onBack = { Nav.back() })
        LazyColumn(contentPadding = PaddingValues(12.dp)) {
            // Each row is keyed by its post id, so rows keep their state when the list reorders.
            items(posts.size, OfficialStatsItemKey({ it.id }, posts), OfficialStatsItemContentType(OfficialStatsNullKey, posts)) {
                OfficialStatsItemContent(posts, users)(this, it)
            }
        }
    }
}
