/*
 * Profile screens for the signed-in user and for others, built from Repo flows collected into
 * Compose state. ProfileScreen and AccountScreen share ProfileHeader and the post list.
 * ProfileScreen adds a menu whose entries either launch suspend helpers in a composition-scoped
 * coroutine scope or set a string key that selects a dialog. EditProfileScreen seeds one state
 * holder per field from the loaded profile, uploads pictures and hands everything to
 * editProfileSave. BlockedScreen and RatingsScreen list blocked users and received ratings, and
 * RatingCardContent draws each rating with an admin-only delete.
 */
package zone

import android.content.Context
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Short alias for the shared composable lambdas used as icons, labels and list items throughout
 * the screens below.
 */
private val S = ProfileScreensComposableSingletons

/** A count under its label. */
@Composable
fun Stat(n: Int, label: String, modifier: Modifier = Modifier) {
    Column(modifier.padding(vertical = 4.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(n.toString(), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * The caller must pass a state holding an AppConfig, otherwise the cast throws.
 */
internal fun profileScreenCfg(cfg: androidx.compose.runtime.State<Any>) = cfg.value as AppConfig

private fun shareProfile(ctx: Context, p: Profile) {
    // %n becomes the display name and %h the @handle. The handle part is empty when the profile
    // has none.
    val text = tr("share_profile_text").replace("%n", p.display()).replace("%h", if (p.handle.isBlank()) "" else "@${p.handle}")
    // The send intent goes through a chooser with NEW_TASK added so it can start from any Context.
    // runCatching drops the failure if no app can take it.
    runCatching { ctx.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
}

/** Cover (or the page colour), framed photo, styled name, tags, details, counts and ratings. */
@Composable
fun ProfileHeader(p: Profile) {
    val accent = swatch(p.styleAccent())
    // Without an accent swatch, the cover area is a two-stop gradient of the same surface colour.
    // This gives background a Brush in both cases.
    Box(Modifier.fillMaxWidth().height(120.dp).background(accent?.let { animatedBrush(it) } ?: Brush.linearGradient(
        listOf(MaterialTheme.colorScheme.surfaceVariant, MaterialTheme.colorScheme.surfaceVariant)))) {
        // A cover image, when set, is drawn over that background.
        if (p.cover.isNotBlank()) NetImage(p.cover, Modifier.fillMaxSize())
    }
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        FramedAvatar(p, p.display(), p.avatar, 96.dp, Modifier.padding(top = 8.dp))
        UserName(p, fontSize = 20.sp, badgeSize = 20.dp)
        RoleTag(p)
        if (p.handle.isNotBlank()) Text("@${p.handle}", color = MaterialTheme.colorScheme.onSurfaceVariant)
        if (p.bio.isNotBlank()) Text(p.bio)
        // Only filled-in details are listed, and a level of 0 or below is left out. Example: only
        // a city and level 3 render as "📍 city  ·  ⭐ level 3".
        val details = listOfNotNull(p.farmName.takeIf { it.isNotBlank() }?.let { "🌾 $it" }, p.city.takeIf { it.isNotBlank() }?.let { "📍 $it" },
            p.level.takeIf { it > 0 }?.let { "⭐ ${tr("level")} $it" }, p.playerTag.takeIf { it.isNotBlank() }?.let { "🏷 $it" })
        if (details.isNotEmpty()) Text(details.joinToString("  ·  "), style = MaterialTheme.typography.bodySmall)
        if (p.scamConfirmed) Text("⚠️ " + tr("scam_warning"), color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
        // Awards come from the official catalogue, narrowed to the ids this profile holds.
        val awards = Official.awards.collectAsState().value.filter { it.id in p.awards }
        if (awards.isNotEmpty()) Text(awards.joinToString("  ·  ") { "${it.emoji} ${it.title}" }, fontWeight = FontWeight.Bold)
        ProfileCounts(p)
        // The whole rating row is one click target that opens the full ratings list.
        Row(Modifier.clickable { Nav.go(Route.Ratings(p.uid)) }.padding(6.dp), verticalAlignment = Alignment.CenterVertically) {
            StarsRow(p.avgRating())
            Spacer(Modifier.width(6.dp))
            Text("${p.ratingCount} ${tr("ratings_c")} · ${tr("all_ratings")}", style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Shows another user's profile, or the viewer's own, with follow, friend and message actions and a
 * menu for share, block, mute, report and staff management. Posts are hidden by block or privacy
 * rules.
 */
@Composable
fun ProfileScreen(uid: String) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val cfg = Repo.config.collectAsState()
    val user by Repo.user.collectAsState()
    val myP by Repo.myProfile.collectAsState()
    val blocked by Repo.blockedSet.collectAsState()
    val following by Repo.followingSet.collectAsState()
    val friends by Repo.friendSet.collectAsState()
    val muted by Repo.mutedSet.collectAsState()
    // Keyed on uid, so navigating to another profile restarts both subscriptions.
    val p by produceState<Profile?>(null, uid) { Repo.profileFlow(uid).collect(ProfileCollector(this)) }
    val posts by produceState(emptyList<Post>(), uid) { Repo.userPosts(uid).collect { value = it } }
    var menu by remember { mutableStateOf(false) }
    var dialog by remember { mutableStateOf("") }
    // A signed-out viewer has a null uid, so mine is false.
    val mine = user?.uid == uid
    val prof = p
    Column(Modifier.fillMaxSize()) {
        TopBar(prof?.display() ?: "", onBack = Nav::back) {
            if (prof != null) Box {
                IconButton({ menu = true }, content = S.moreIcon)
                DropdownMenu(menu, { menu = false }) {
                    // Wraps each menu action so the menu closes before the action runs.
                    fun pick(f: () -> Unit): () -> Unit = { menu = false; f() }
                    DropdownMenuItem(S.shareProfileLabel, pick { shareProfile(ctx, prof) }, leadingIcon = S.shareProfileIcon)
                    // Block, mute and report need a signed-in viewer on someone else's profile.
                    // Account management additionally needs staff rights and a loaded own profile.
                    if (user != null && !mine) {
                        DropdownMenuItem({ Text(tr(if (uid in blocked) "unblock" else "block")) }, pick { scope.launch { toggleBlock(uid) } }, leadingIcon = S.blockIcon)
                        DropdownMenuItem({ Text(tr(if (uid in muted) "unmute" else "mute")) }, pick { scope.launch { toggleMute(uid) } }, leadingIcon = S.muteIcon)
                        DropdownMenuItem(S.reportLabel, pick { dialog = "report" }, leadingIcon = S.reportIcon)
                        DropdownMenuItem(S.reportScamLabel, pick { dialog = "scam" }, leadingIcon = S.reportScamIcon)
                        if (myP != null && Repo.isStaff()) DropdownMenuItem(S.manageAccountLabel, pick { dialog = "manage" }, leadingIcon = S.manageAccountIcon)
                    }
                }
            }
        }
        // Until the profile loads, only the top bar and a loading box are drawn, and the rest of
        // the column is skipped.
        if (prof == null) { LoadingBox(); return@Column }
        // Posts made inside groups are left out of the profile list, and the pinned post is
        // ordered first.
        val list = posts.filter { it.groupId.isBlank() }.sortedWith(ProfilePinnedFirstComparator(prof.pinnedPostId))
        LazyColumn(Modifier.weight(1f), contentPadding = PaddingValues(bottom = 24.dp)) {
            item { ProfileHeader(prof) }
            item {
                Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Signed-out viewers get a follow button that leads to sign-in instead of
                    // following.
                    if (mine) Button({ Nav.go(Route.EditProfile) }, Modifier.weight(1f), content = S.editProfileButtonContent)
                    else if (user == null) Button({ Nav.go(Route.Auth) }, Modifier.weight(1f), content = S.followButtonContent)
                    else {
                        // The same toggle serves both follow states. Only the button style changes
                        // with whether uid is followed.
                        val follow = { scope.launch { toggleFollowProfile(prof, ctx) }; Unit }
                        if (uid in following) OutlinedButton(follow, Modifier.weight(1f), content = S.followingButtonContent)
                        else Button(follow, Modifier.weight(1f), content = S.followButtonContent)
                        FriendButton(uid, Modifier.weight(1f))
                        OutlinedButton({ Nav.go(Route.Chat(uid)) }) { S.messageIcon() }
                    }
                }
            }
            when {
                // Checked in order: a blocked user shows only the unblock prompt, even when the
                // profile is also private.
                uid in blocked -> item {
                    EmptyState(Icons.Filled.Block, tr("you_blocked"), action = {
                        OutlinedButton({ scope.launch { toggleBlock(uid) } }, content = S.unblockButtonContent)
                    })
                }
                // A private profile's posts stay hidden unless the viewer owns it, is a friend, or
                // is staff.
                prof.isPrivate && !mine && uid !in friends && !(myP != null && Repo.isStaff()) -> item(content = S.privateProfileItem)
                else -> {
                    item(content = S.postsHeaderItem)
                    if (list.isEmpty()) item(content = S.noPostsItem)
                    // Items are keyed by post id, so ids must be unique in the list.
                    items(list.size, { list[it].id }) { ProfileScreenItem(list, prof.pinnedPostId, cfg).invoke(this, it) }
                }
            }
        }
    }
    // The dialog key picks the dialog, and each dialog closes by resetting it to "". Management
    // also needs a loaded profile.
    when (dialog) {
        "report" -> ReportDialog("user", uid, "", prof?.display().orEmpty()) { dialog = "" }
        "scam" -> ReportDialog("scam", uid, "", tr("report_scam") + ": " + prof?.display().orEmpty()) { dialog = "" }
        "manage" -> prof?.let { ManageAccountSheet(it) { dialog = "" } }
    }
}

/** My tab: my profile, its links and my posts; signed out, the way in. */
@Composable
fun AccountScreen() {
    val user by Repo.user.collectAsState()
    val myP by Repo.myProfile.collectAsState()
    val cfg = Repo.config.collectAsState()
    val ctx = LocalContext.current
    val me = user?.uid
    // When signed out, no subscription is made and the list stays empty. Signing in changes the
    // key and starts collecting.
    val posts by produceState(emptyList<Post>(), me) { if (me != null) Repo.userPosts(me).collect(AccountPostsCollector<Unit>(this)) }
    Column(Modifier.fillMaxSize()) {
        TopBar(tr("profile"), actions = S.settingsAction)
        // Signed out, the tab shows only the login button.
        if (me == null) { Column(Modifier.padding(24.dp)) { S.loginButton() }; return@Column }
        LazyColumn(Modifier.weight(1f), contentPadding = PaddingValues(bottom = 24.dp)) {
            val p = myP
            // A signed-in user without a loaded profile gets a single placeholder item, and
            // nothing else is added to the list.
            if (p == null) { item(content = S.myProfileMissingItem); return@LazyColumn }
            item { ProfileHeader(p) }
            item {
                Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button({ Nav.go(Route.EditProfile) }, Modifier.weight(1f), content = S.editProfileButtonContent)
                    OutlinedButton({ shareProfile(ctx, p) }, content = S.shareProfileButtonContent)
                }
                Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp)) {
                    TextButton({ Nav.go(Route.Ratings(me)) }) { Text("⭐ " + tr("my_ratings")) }
                    // Profiles already showing a badge go to style settings, and the others to the
                    // verification request.
                    if (p.showsBadge()) TextButton({ Nav.go(Route.VerifiedStyle) }) { Text("✨ " + tr("vs_title")) }
                    else TextButton({ Nav.go(Route.RequestVerify) }) { Text("✔ " + tr("verify_account")) }
                }
            }
            item(content = S.postsHeaderItem)
            if (posts.isEmpty()) item(content = S.emptyFeedItem)
            items(posts.size, { posts[it].id }, AccountContentType(AccountNullItemKey, posts)) { accountItemContent(posts, cfg)(this, it) }
        }
    }
}

/**
 * Edits the signed-in user's own profile fields, avatar and cover, and saves them together.
 */
@Composable
fun EditProfileScreen() {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val p = Repo.myProfile.collectAsState().value
    // Each field is seeded from the profile and re-seeded only when the uid changes. The
    // null-to-loaded step therefore fills the fields, while later emissions for the same user
    // leave the edits alone.
    @Composable fun field(v: String?) = remember(p?.uid) { mutableStateOf(v ?: "") }
    val name = field(p?.name); val handle = field(p?.handle); val bio = field(p?.bio); val farm = field(p?.farmName)
    // A missing or zero level starts as an empty field.
    val city = field(p?.city); val avatar = field(p?.avatar); val level = field(p?.level?.takeIf { it > 0 }?.toString())
    val dm = field(p?.dmPrivacy); val tag = field(p?.playerTag); val gender = field(p?.gender); val cover = field(p?.cover)
    val busy = remember { mutableStateOf(false) }
    // Each call registers its own launcher, one for the avatar and one for the cover. The picked
    // image is compressed off the main thread, and busy is held until the upload ends either way.
    @Composable fun picker(target: MutableState<String>) = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) { busy.value = true; scope.launch {
            runCatching { Repo.uploadImage(withContext(Dispatchers.IO) { compressImage(ctx, uri) }) }
                .onSuccess { target.value = it }.onFailure { toast(ctx, it.errMsg()) }
            busy.value = false
        } }
    }
    val photoPick = picker(avatar)
    val coverPick = picker(cover)
    Column(Modifier.fillMaxSize()) {
        TopBar(tr("edit_profile"), Nav::back) {
            // Save stays disabled until the profile has loaded, because the fields start out as
            // blanks. It receives every field holder plus busy.
            TextButton({ busy.value = true; scope.launch { editProfileSave(p, ctx, name, handle, bio, farm, city, avatar, level, dm, tag, gender, cover, busy) } },
                enabled = !busy.value && p != null, content = S.saveButtonContent)
        }
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Avatar(name.value, avatar.value, 72.dp)
                TextButton({ photoPick.launch("image/*") }, enabled = !busy.value) { Text(tr("avatar")) }
            }
            // Only verified or owner profiles may set a cover. Others see a note instead of the
            // picker.
            if (p != null && (p.verifiedNow() || p.isOwnerRole())) {
                if (cover.value.isNotBlank()) NetImage(cover.value, Modifier.fillMaxWidth().height(110.dp))
                OutlinedButton({ coverPick.launch("image/*") }, enabled = !busy.value) { Text(tr("cover_photo")) }
            } else Text(tr("cover_verified_only"), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // Text fields are generated from key/holder pairs, and the key doubles as the label
            // key. Only bio allows several lines.
            for ((key, v) in listOf("name" to name, "handle" to handle, "bio" to bio, "farm_name" to farm, "city" to city, "player_tag" to tag))
                OutlinedTextField(v.value, { v.value = it }, Modifier.fillMaxWidth(), label = { Text(tr(key)) }, singleLine = key != "bio")
            // Non-digit characters are dropped as they are typed, so the field holds only digits
            // or nothing.
            OutlinedTextField(level.value, { level.value = it.filter(Char::isDigit) }, Modifier.fillMaxWidth(), label = { Text(tr("level")) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
            Text(tr("gender"), style = MaterialTheme.typography.labelLarge)
            // The empty key stands for "no gender stated".
            ChipRow(listOf("m" to tr("gender_m"), "f" to tr("gender_f"), "" to tr("gender_none")), gender.value) { gender.value = it }
            Text(tr("dm_privacy"), style = MaterialTheme.typography.labelLarge)
            ChipRow(listOf("everyone" to tr("dm_everyone"), "friends" to tr("dm_friends"), "followers" to tr("dm_followers"), "nobody" to tr("dm_nobody")), dm.value) { dm.value = it }
        }
    }
}

/**
 * Lists the users the viewer has blocked, each with its own controls.
 */
@Composable
fun BlockedScreen() {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val ids by Repo.blockedSet.collectAsState()
    // Profiles are refetched whenever the blocked id set changes. The list is null until the first
    // fetch, which shows the loading box.
    val list by produceState<List<Profile>?>(null, ids) { value = Repo.profilesByIds(ids) }
    Column(Modifier.fillMaxSize()) {
        TopBar(tr("blocked_users"), Nav::back)
        val l = list
        when {
            l == null -> LoadingBox()
            l.isEmpty() -> EmptyState(Icons.Filled.Block, tr("blocked_none"))
            else -> LazyColumn {
                // Items are keyed by uid.
                items(l.size, { l[it].uid }, BlockedItemContentType(BlockedNullItemKey, l)) { BlockedItemContent(l, scope, ctx)(this, it) }
            }
        }
    }
}

/**
 * Shows a user's rating summary and the individual ratings, and lets other signed-in users rate
 * them.
 */
@Composable
fun RatingsScreen(uid: String) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // A bare Profile(uid) fills the header until the real one arrives. Null emissions are skipped,
    // so the last loaded profile stays on screen.
    val p by produceState(Profile(uid), uid) { Repo.profileFlow(uid).filterNotNull().collect(RatingProfileCollector<Unit>(this)) }
    val list by produceState(emptyList<Rating>(), uid) { Repo.ratings(uid).collect(RatingListCollector<Unit>(this)) }
    val user by Repo.user.collectAsState()
    var rating by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize()) {
        TopBar(tr("ratings"), Nav::back)
        LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            item {
                Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    UserName(p)
                    // Average shown to one decimal place.
                    Text("%.1f".format(p.avgRating()), style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
                    StarsRow(p.avgRating(), 22.dp)
                    Text("${p.ratingCount} ${tr("ratings_c")}")
                    // Only signed-in users may rate, and never themselves.
                    if (user != null && user?.uid != uid) Button({ rating = true }) { Text(tr("rate_user")) }
                    Text(tr("rating_both_ways"), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            if (list.isEmpty()) item { EmptyState(Icons.Filled.StarBorder, tr("no_ratings_yet"), tr("no_ratings_hint")) }
            // Keyed by rater uid, which must be unique in the list, so it expects one rating per
            // rater.
            items(list.size, { list[it].raterUid }) { RatingCardItem(list, scope, uid, ctx)(this, it) }
        }
    }
    // The dialog closes by clearing the rating flag.
    if (rating) RateDialog(p) { rating = false }
}

/** One rating: the rater (opens their profile), stars, when, the comment; an admin may delete it. */
@Composable
fun RatingCardContent(rating: Rating, coroutineScope: CoroutineScope, uid: String, context: Context) {
    val myP by Repo.myProfile.collectAsState()
    Column(Modifier.padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The click handler is remembered per rating, so it is not rebuilt on every
            // recomposition.
            Avatar(rating.raterName, rating.raterAvatar, 36.dp, Modifier.clickable(onClick = remember(rating) { OpenRaterProfile(rating) }))
            Spacer(Modifier.width(8.dp))
            Column(Modifier.weight(1f)) {
                Text(rating.raterName, fontWeight = FontWeight.Bold, maxLines = 1)
                StarsRow(rating.stars.toDouble(), 14.dp)
            }
            Text(timeAgo(rating.at), style = MaterialTheme.typography.bodySmall)
            // The delete button needs a loaded own profile and admin rights.
            if (myP != null && Repo.isAdmin()) IconButton(remember(rating) { AdminDeleteRating(coroutineScope, uid, rating, context) }) { Icon(Icons.Filled.Delete, tr("delete")) }
        }
        // The comment line is drawn only when the rater left one.
        if (rating.comment.isNotBlank()) Text(rating.comment, Modifier.padding(top = 6.dp))
    }
}
