package zone

import android.util.Base64
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import java.time.LocalDate
import java.time.ZoneId

// ---------- Repository: backend Firestore ----------
object Repo {
    val db: FirebaseFirestore get() = FirebaseFirestore.getInstance()
    val auth: FirebaseAuth get() = FirebaseAuth.getInstance()

    // ---------- Session state the shell and screens observe ----------
    val user = MutableStateFlow<FirebaseUser?>(null)
    val uid: String? get() = user.value?.uid
    val authReady = MutableStateFlow(false)
    /** Bumped on every auth change and reload: the user object may stay the same while its flags change. */
    val authVersion = MutableStateFlow(0)
    val config = MutableStateFlow(AppConfig())
    val myProfile = MutableStateFlow<Profile?>(null)
    val profileError = MutableStateFlow<String?>(null)
    /** Last listener error, for screens that show one. */
    val error = MutableStateFlow<String?>(null)
    /** The uid whose profile is being ensured; cleared on failure so the next bind tries again. */
    @Volatile var ensuringFor: String? = null

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var started = false
    private var mineReg: ListenerRegistration? = null
    private var relationRegs = emptyList<ListenerRegistration>()
    private var lastBeat = 0L

    /** Follows the app config document and the signed-in user; safe to call from every activity. */
    fun start() {
        if (started) return
        started = true
        db.collection("config").document("app").addSnapshotListener { s, _ ->
            config.value = s?.data?.let { configFrom(it) } ?: AppConfig()
        }
        auth.addAuthStateListener { bindUser(it.currentUser) }
    }

    private fun bindUser(u: FirebaseUser?) {
        val changed = u?.uid != user.value?.uid
        user.value = u
        authVersion.value++
        authReady.value = true
        if (!changed) return
        mineReg?.remove(); mineReg = null
        relationRegs.forEach { it.remove() }; relationRegs = emptyList()
        myProfile.value = null
        relationSets.values.forEach { it.value = emptySet() }
        if (u == null) { ensuringFor = null; return }
        mineReg = db.collection("profiles").document(u.uid).addSnapshotListener { s, _ ->
            myProfile.value = s?.data?.let { profileFrom(u.uid, it) }
        }
        relationRegs = relationSets.map { (sub, set) ->
            db.collection("profiles").document(u.uid).collection(sub).addSnapshotListener { s, _ ->
                set.value = s?.documents?.map { it.id }?.toSet() ?: emptySet()
            }
        }
        if (ensuringFor != u.uid) { ensuringFor = u.uid; scope.launch { bindMineEnsure() } }
        Push.register()
    }

    /** Creates the signed-in user's profile if it doesn't exist yet. */
    suspend fun ensureProfile() {
        val u = auth.currentUser ?: return
        val ref = db.collection("profiles").document(u.uid)
        if (ref.get().await().exists()) return
        val now = System.currentTimeMillis()
        val name = u.displayName?.takeIf { it.isNotBlank() } ?: u.email.orEmpty().substringBefore('@')
        ref.set(mapOf("uid" to u.uid, "name" to name, "handle" to "", "role" to "user",
            "createdAt" to now, "lastSeen" to now, "online" to true, "kw" to searchKw(name))).await()
    }

    // ---------- My relations: ids of profiles/{me}/following, friends and blocked, live ----------
    val followingSet = MutableStateFlow<Set<String>>(emptySet())
    val friendSet = MutableStateFlow<Set<String>>(emptySet())
    val blockedSet = MutableStateFlow<Set<String>>(emptySet())
    private val relationSets get() = mapOf("following" to followingSet, "friends" to friendSet, "blocked" to blockedSet)

    suspend fun loadProfile(uid: String): Profile? =
        db.collection("profiles").document(uid).get().await().data?.let { profileFrom(uid, it) }

    private val authors = java.util.concurrent.ConcurrentHashMap<String, Profile>()

    /** A post or message author's profile, read once per process. */
    suspend fun author(uid: String): Profile? = authors[uid] ?: loadProfile(uid)?.also { authors[uid] = it }

    /** Writes a moderation-log entry (modlog) by the signed-in staff member; ModLogScreen reads them. */
    suspend fun modLog(action: String, target: String, detail: String = "") {
        val me = uid ?: return
        db.collection("modlog").add(mapOf("uid" to me, "name" to (myProfile.value?.display() ?: ""), "action" to action,
            "target" to target, "detail" to detail, "at" to System.currentTimeMillis())).await()
    }

    // ---------- Account: sign up / in / out, verification, username, deletion ----------
    /** New email account with its profile (name and username), then the verification mail. */
    suspend fun signUp(email: String, pass: String, name: String, username: String) {
        val h = cleanUsername(username)
        if (!USERNAME_REGEX.matches(h)) throw IllegalArgumentException(tr("u_bad"))
        if (resolveUsername(h) != null) throw IllegalStateException(tr("u_taken"))
        auth.createUserWithEmailAndPassword(email.trim(), pass).await()
        ensureProfile()
        if (name.isNotBlank()) updateName(name.trim())
        setUsername(h)
        sendVerification()
    }

    suspend fun signIn(email: String, pass: String) { auth.signInWithEmailAndPassword(email.trim(), pass).await() }

    suspend fun resetPassword(email: String) { auth.sendPasswordResetEmail(email.trim()).await() }

    suspend fun sendVerification() { auth.currentUser?.sendEmailVerification()?.await() }

    /** Signs in with the ID token the device's Google account picker handed over. */
    suspend fun signInWithGoogle(idToken: String) {
        auth.signInWithCredential(GoogleAuthProvider.getCredential(idToken, null)).await()
        ensureProfile()
    }

    /** The uid holding this username, or null when it is free. */
    suspend fun resolveUsername(handle: String): String? =
        db.collection("usernames").document(cleanUsername(handle)).get().await().getString("uid")

    /** Claims usernames/{handle} for me and frees my old one, all or nothing. */
    suspend fun setUsername(username: String) {
        val me = uid ?: return
        val h = cleanUsername(username)
        if (!USERNAME_REGEX.matches(h)) throw IllegalArgumentException(tr("u_bad"))
        val profile = db.collection("profiles").document(me)
        db.runTransaction { tx ->
            val owner = tx.get(db.collection("usernames").document(h)).getString("uid")
            if (owner != null && owner != me) throw IllegalStateException(tr("u_taken"))
            val cur = tx.get(profile)
            val old = cur.getString("handle").orEmpty()
            if (old.isNotBlank() && old != h) tx.delete(db.collection("usernames").document(old))
            tx.set(db.collection("usernames").document(h), mapOf("uid" to me))
            tx.update(profile, mapOf("handle" to h, "kw" to searchKw(cur.getString("name").orEmpty(), h)))
        }.await()
    }

    suspend fun updateName(name: String) { saveMyProfile(uid ?: return, mapOf("name" to name, "kw" to searchKw(name, myProfile.value?.handle.orEmpty()))) }

    fun signOut() { scope.launch { zone.signOut() } }

    /** Confirms with the password (or a fresh Google token), removes my posts, stories, username and profile, then the account. */
    suspend fun deleteMyAccount(password: String, googleToken: String = "") {
        val u = auth.currentUser ?: return
        val cred = if (googleToken.isNotBlank()) GoogleAuthProvider.getCredential(googleToken, null)
            else EmailAuthProvider.getCredential(u.email.orEmpty(), password)
        u.reauthenticate(cred).await()
        val batch = db.batch()
        for (c in listOf("posts", "stories")) db.collection(c).whereEqualTo("uid", u.uid).get().await().documents.forEach { batch.delete(it.reference) }
        myProfile.value?.handle?.takeIf { it.isNotBlank() }?.let { batch.delete(db.collection("usernames").document(it)) }
        batch.delete(db.collection("profiles").document(u.uid))
        commitBatch(batch)
        u.delete().await()
    }

    /** Marks me online; the 5-minute loop's beats closer than a minute apart are skipped unless forced. */
    suspend fun heartbeat(force: Boolean = false) {
        val u = uid ?: return
        val now = System.currentTimeMillis()
        if (!force && now - lastBeat < 60_000L) return
        lastBeat = now
        db.collection("profiles").document(u).update(mapOf("online" to true, "lastSeen" to now)).await()
    }

    fun goOffline() {
        val u = uid ?: return
        db.collection("profiles").document(u).update(mapOf("online" to false, "lastSeen" to System.currentTimeMillis()))
    }

    /** Reloads the signed-in user; true when its email is verified. */
    suspend fun reloadUser(): Boolean {
        val u = auth.currentUser ?: return false
        u.reload().await()
        user.value = auth.currentUser
        authVersion.value++
        return auth.currentUser?.isEmailVerified == true
    }

    fun isGoogleUser(): Boolean = user.value?.providerData?.any { it.providerId == "google.com" } == true

    fun needsEmailVerification(): Boolean = user.value.let { it != null && !it.isEmailVerified && !isGoogleUser() }

    // ---------- Rights: from my profile's role and perms, and the owner account ----------
    fun isOwner(): Boolean = user.value.let { it != null && it.isEmailVerified && it.email.equals(OWNER_EMAIL, true) } ||
        myProfile.value?.isOwnerRole() == true

    fun isAdmin(): Boolean = isOwner() || myProfile.value?.role == "admin"

    fun isStaff(): Boolean = isAdmin() || myProfile.value?.isModRole() == true

    /** Admins can do everything; a moderator only what its perms list. */
    fun can(perm: String): Boolean = isAdmin() || (myProfile.value?.isModRole() == true && perm in myProfile.value!!.perms)

    // ---------- Field readers: a missing or mistyped field reads as empty ----------
    fun str(m: Map<String, Any?>, k: String): String = m[k] as? String ?: ""
    fun int(m: Map<String, Any?>, k: String): Int = (m[k] as? Number)?.toInt() ?: 0
    fun lng(m: Map<String, Any?>, k: String): Long = (m[k] as? Number)?.toLong() ?: 0L
    fun bool(m: Map<String, Any?>, k: String): Boolean = m[k] as? Boolean ?: false
    private fun dbl(m: Map<String, Any?>, k: String, d: Double): Double = (m[k] as? Number)?.toDouble() ?: d
    private fun strList(m: Map<String, Any?>, k: String): List<String> = (m[k] as? List<*>)?.filterIsInstance<String>() ?: emptyList()
    private fun strMap(m: Map<String, Any?>, k: String): Map<String, String> =
        (m[k] as? Map<*, *>)?.entries?.mapNotNull { (a, b) -> if (a is String && b is String) a to b else null }?.toMap() ?: emptyMap()

    // ---------- Document mappers ----------
    fun configFrom(m: Map<String, Any?>): AppConfig {
        val d = AppConfig()
        fun s(k: String, v: String) = m[k] as? String ?: v
        fun i(k: String, v: Int) = (m[k] as? Number)?.toInt() ?: v
        val topics = (m["topics"] as? List<*>)?.filterIsInstance<Map<String, Any?>>()?.map { topicFrom(it) }
        return AppConfig(
            nameAr = s("nameAr", d.nameAr), nameEn = s("nameEn", d.nameEn), logo = s("logo", d.logo),
            primary = s("primary", d.primary), mode = s("mode", d.mode),
            welcomeAr = s("welcomeAr", d.welcomeAr), welcomeEn = s("welcomeEn", d.welcomeEn),
            noticeAr = s("noticeAr", d.noticeAr), noticeEn = s("noticeEn", d.noticeEn),
            topics = topics?.takeIf { it.isNotEmpty() } ?: d.topics,
            freePosts = i("freePosts", d.freePosts), freeStories = i("freeStories", d.freeStories),
            verifiedPosts = i("verifiedPosts", d.verifiedPosts), verifiedStories = i("verifiedStories", d.verifiedStories),
            bannedWords = strList(m, "bannedWords"), hideAfterReports = i("hideAfterReports", d.hideAfterReports),
            cloudName = s("cloudName", d.cloudName), cloudPreset = s("cloudPreset", d.cloudPreset),
            freeImages = i("freeImages", d.freeImages), verifiedImages = i("verifiedImages", d.verifiedImages),
            payIqd = s("payIqd", d.payIqd), payIqdAccount = s("payIqdAccount", d.payIqdAccount),
            payUsdt = s("payUsdt", d.payUsdt), payUsdtAccount = s("payUsdtAccount", d.payUsdtAccount),
            payUsdtNetwork = s("payUsdtNetwork", d.payUsdtNetwork),
            videoPosts = s("videoPosts", d.videoPosts), videoStories = s("videoStories", d.videoStories),
            rateMinDays = i("rateMinDays", d.rateMinDays), trustMinCount = i("trustMinCount", d.trustMinCount),
            trustMinAvg = dbl(m, "trustMinAvg", d.trustMinAvg), trustMinHighPct = i("trustMinHighPct", d.trustMinHighPct),
            trustMinDays = i("trustMinDays", d.trustMinDays),
            maintenance = m["maintenance"] as? Boolean ?: d.maintenance,
            maintenanceAr = s("maintenanceAr", d.maintenanceAr), maintenanceEn = s("maintenanceEn", d.maintenanceEn),
            minVersion = i("minVersion", d.minVersion), updateUrl = s("updateUrl", d.updateUrl),
        )
    }

    fun profileFrom(uid: String, m: Map<String, Any?>) = Profile(
        uid = uid, name = str(m, "name"), handle = str(m, "handle"), avatar = str(m, "avatar"), bio = str(m, "bio"),
        farmName = str(m, "farmName"), city = str(m, "city"), level = int(m, "level"),
        followers = int(m, "followers"), following = int(m, "following"), posts = int(m, "posts"),
        role = str(m, "role").ifBlank { "user" }, banned = bool(m, "banned"),
        verified = bool(m, "verified"), verifiedUntil = lng(m, "verifiedUntil"),
        dmPrivacy = str(m, "dmPrivacy").ifBlank { "everyone" }, friendsVis = str(m, "friendsVis").ifBlank { "everyone" },
        followersVis = str(m, "followersVis").ifBlank { "everyone" }, followingVis = str(m, "followingVis").ifBlank { "everyone" },
        hideSearch = bool(m, "hideSearch"), cover = str(m, "cover"), playerTag = str(m, "playerTag"),
        lastSeen = lng(m, "lastSeen"), online = bool(m, "online"), hideLastSeen = bool(m, "hideLastSeen"),
        createdAt = lng(m, "createdAt"), nameColor = str(m, "nameColor"), badgeColor = str(m, "badgeColor"),
        badgeShape = str(m, "badgeShape"), emojiStatus = str(m, "emojiStatus"), accent = str(m, "accent"),
        avatarFrame = str(m, "avatarFrame"), pinnedPostId = str(m, "pinnedPostId"), weeklyAwardUntil = lng(m, "weeklyAwardUntil"),
        ratingCount = int(m, "ratingCount"), ratingSum = int(m, "ratingSum"), ratingHigh = int(m, "ratingHigh"),
        bannedUntil = lng(m, "bannedUntil"), banReason = str(m, "banReason"), scamConfirmed = bool(m, "scamConfirmed"),
        deleted = bool(m, "deleted"), mutedUntil = lng(m, "mutedUntil"), ghost = bool(m, "ghost"),
        lastBoostAt = lng(m, "lastBoostAt"), isPrivate = bool(m, "isPrivate"), gender = str(m, "gender"),
        perms = strList(m, "perms"), awards = strList(m, "awards"), nameFx = str(m, "nameFx"),
        roleTag = str(m, "roleTag"), postGlow = bool(m, "postGlow"),
    )

    fun postFrom(id: String, m: Map<String, Any?>) = Post(
        id = id, uid = str(m, "uid"), authorName = str(m, "authorName"), authorAvatar = str(m, "authorAvatar"),
        authorVerified = bool(m, "authorVerified"), text = str(m, "text"), images = strList(m, "images"),
        topic = str(m, "topic").ifBlank { "general" }, likes = int(m, "likes"), comments = int(m, "comments"),
        createdAt = lng(m, "createdAt"), edited = bool(m, "edited"), pinned = bool(m, "pinned"), reports = int(m, "reports"),
        solved = bool(m, "solved"), poll = strList(m, "poll"), groupId = str(m, "groupId"),
        tradeHave = str(m, "tradeHave"), tradeWant = str(m, "tradeWant"), tradeStatus = str(m, "tradeStatus"),
        tradeWith = str(m, "tradeWith"), tradeWithName = str(m, "tradeWithName"), views = int(m, "views"),
        boostedAt = lng(m, "boostedAt"), aud = str(m, "aud").ifBlank { "public" }, kind = str(m, "kind"),
    )

    fun messageFrom(id: String, m: Map<String, Any?>) = Message(
        id = id, uid = str(m, "uid"), text = str(m, "text"), image = str(m, "image"), audio = str(m, "audio"),
        audioMs = lng(m, "audioMs"), createdAt = lng(m, "createdAt"), kind = str(m, "kind"), sticker = str(m, "sticker"),
        replyTo = str(m, "replyTo"), replyText = str(m, "replyText"), replyUid = str(m, "replyUid"),
        reactions = strMap(m, "reactions"), deleted = bool(m, "deleted"), edited = bool(m, "edited"),
        once = bool(m, "once"), post = str(m, "post"), opened = bool(m, "opened"), images = strList(m, "images"),
    )

    fun commentFrom(id: String, m: Map<String, Any?>) = Comment(
        id = id, uid = str(m, "uid"), authorName = str(m, "authorName"), authorAvatar = str(m, "authorAvatar"),
        text = str(m, "text"), createdAt = lng(m, "createdAt"), parentId = str(m, "parentId"), sticker = str(m, "sticker"),
        edited = bool(m, "edited"), reactions = strMap(m, "reactions"), image = str(m, "image"),
        replyToUid = str(m, "replyToUid"), replyToName = str(m, "replyToName"),
    )

    fun storyFrom(id: String, m: Map<String, Any?>) = Story(
        id = id, uid = str(m, "uid"), authorName = str(m, "authorName"), authorAvatar = str(m, "authorAvatar"),
        image = str(m, "image"), text = str(m, "text"), createdAt = lng(m, "createdAt"), expiresAt = lng(m, "expiresAt"),
        aud = str(m, "aud").ifBlank { "public" },
    )

    fun notifFrom(id: String, m: Map<String, Any?>) = Notif(
        id = id, type = str(m, "type").ifBlank { "like" }, fromUid = str(m, "fromUid"), fromName = str(m, "fromName"),
        fromAvatar = str(m, "fromAvatar"), postId = str(m, "postId"), text = str(m, "text"),
        createdAt = lng(m, "createdAt"), read = bool(m, "read"),
    )

    fun packFrom(id: String, m: Map<String, Any?>) = StickerPack(
        id = id, uid = str(m, "uid"), authorName = str(m, "authorName"), name = str(m, "name"),
        stickers = strList(m, "stickers"), adds = int(m, "adds"), createdAt = lng(m, "createdAt"),
    )

    fun groupFrom(id: String, m: Map<String, Any?>) = Group(
        id = id, name = str(m, "name"), desc = str(m, "desc"), avatar = str(m, "avatar"), cover = str(m, "cover"),
        privacy = str(m, "privacy").ifBlank { "public" }, category = str(m, "category").ifBlank { "general" },
        neighborhoodTag = str(m, "neighborhoodTag"), handle = str(m, "handle"), ownerUid = str(m, "ownerUid"),
        memberCount = int(m, "memberCount"), createdAt = lng(m, "createdAt"), rules = str(m, "rules"),
        color = str(m, "color"), question = str(m, "question"), welcome = str(m, "welcome"),
        pinnedPostId = str(m, "pinnedPostId"), badges = strMap(m, "badges"),
    )

    // ---------- Models nested in Repo (callers name them Repo.X) ----------

    /** A help request on the board (helpRequests collection); helpers counts offers of help. */
    data class HelpReq(
        val id: String = "",
        val uid: String = "",
        val name: String = "",
        val avatar: String = "",
        val text: String = "",
        val emoji: String = "",
        val createdAt: Long = 0L,
        val expiresAt: Long = 0L,
        val done: Boolean = false,
        val helpers: Int = 0
    )

    /** A helper on the leaderboard: score is the number of their best answers. */
    data class Leader(val uid: String = "", val score: Int = 0)

    /** Who reacted to a post (posts/{id}/reactions/{uid}); a missing type counts as "like". */
    data class Reactor(
        val uid: String = "",
        val name: String = "",
        val avatar: String = "",
        val type: String = "like"
    )

    /** Who viewed a story (stories/{id}/views/{uid}), when, and the emoji reaction if any. */
    data class StoryViewer(
        val uid: String = "",
        val name: String = "",
        val avatar: String = "",
        val reaction: String = "",
        val at: Long = 0L
    )

    /** Thrown by submitRating when the user may not rate; why is the reason code ("self", "age", ...). */
    class NotEligible(val why: String) : Exception(why)

    /** Thrown by addHelpRequest when the user already has the most open requests allowed. */
    class LimitReached : Exception()

    // One user's entries of a per-user map field such as nick.{uid}; missing gives an empty map.
    private fun perUser(m: Map<String, Any?>, k: String): Map<String, Any?> =
        (m[k] as? Map<*, *>)?.entries?.associate { (key, v) -> key.toString() to v } ?: emptyMap()

    /**
     * threads/{id} as user [me] sees it. The other member is the first of "members" that is not me;
     * names/avatars hold each member's name and photo, and the nick, cleared and mute maps are read
     * for me, typing and read (last-read time) for the other member.
     */
    fun threadFrom(id: String, m: Map<String, Any?>, me: String): Thread {
        val other = strList(m, "members").firstOrNull { it != me } ?: ""
        return Thread(
            id = id,
            otherUid = other,
            otherName = str(perUser(m, "names"), other),
            otherAvatar = str(perUser(m, "avatars"), other),
            myNick = str(perUser(m, "nick"), me),
            lastSender = str(m, "lastSender"),
            lastAt = lng(m, "lastAt"),
            status = str(m, "status"),
            requester = str(m, "requester"),
            theme = str(m, "theme"),
            quick = str(m, "quick"),
            disappearing = lng(m, "disappearing"),
            pinned = strList(m, "pinned"),
            myCleared = lng(perUser(m, "cleared"), me),
            myMuteUntil = lng(perUser(m, "mute"), me),
            otherTypingAt = lng(perUser(m, "typing"), other),
            otherLastRead = lng(perUser(m, "read"), other),
            myUnread = lng(perUser(m, "unread"), me),
        )
    }

    /** reports/{id}; reason holds the reporter's full text (Repo.report's `full`). */
    fun reportFrom(id: String, m: Map<String, Any?>): Report = Report(
        id = id,
        kind = str(m, "kind"),
        targetId = str(m, "targetId"),
        postId = str(m, "postId"),
        preview = str(m, "preview"),
        reason = str(m, "reason"),
        createdAt = lng(m, "createdAt"),
    )

    /** verifRequests/{uid}: the document id is the requester's uid. */
    fun verifReqFrom(id: String, m: Map<String, Any?>): VerifReq = VerifReq(
        id = id,
        uid = str(m, "uid").ifBlank { id },
        name = str(m, "name"),
        avatar = str(m, "avatar"),
        note = str(m, "note"),
        proof = str(m, "proof"),
        createdAt = lng(m, "createdAt"),
    )

    /** One entry of the config's "topics" list; a missing "visible" means visible. */
    fun topicFrom(m: Map<String, Any?>): Topic = Topic(
        id = str(m, "id"),
        nameAr = str(m, "nameAr"),
        nameEn = str(m, "nameEn"),
        emoji = str(m, "emoji"),
        order = int(m, "order"),
        visible = m["visible"] as? Boolean ?: true,
    )

    // ---------- Images and audio: stored as documents (base64 data), referenced by id ----------
    suspend fun uploadImage(bytes: ByteArray): String {
        val id = newId()
        uploadImageDocument(id, mapOf("data" to Base64.encodeToString(bytes, Base64.NO_WRAP), "uid" to (uid ?: "")))
        return id
    }

    suspend fun loadImage(id: String): ByteArray? =
        db.collection("images").document(id).get().await().getString("data")?.let { Base64.decode(it, Base64.NO_WRAP) }

    suspend fun declineThread(threadId: String) {
        // Firestore update fails if the thread document does not exist.
        db.collection("threads").document(threadId).update("status", "declined").await()
    }

    suspend fun deleteComment(postId: String, commentId: String) {
        val b = db.batch()
        b.delete(db.collection("posts").document(postId).collection("comments").document(commentId))
        b.update(postsCol.document(postId), "comments", FieldValue.increment(-1))
        commitComment(b)
    }

    suspend fun deleteGroupEvent(gid: String, eid: String) {
        db.collection("groups").document(gid).collection("gevents").document(eid).delete().await()
    }

    suspend fun deleteStickerPack(id: String) { db.collection("stickerPacks").document(id).delete().await() }

    suspend fun editComment(postId: String, commentId: String, text: String) {
        // The edited flag is always set, even if the trimmed text is unchanged.
        db.collection("posts").document(postId).collection("comments").document(commentId)
            .update(mapOf("text" to text.trim(), "edited" to true)).await()
    }

    // Eventi in tempo reale (max 100), ordinati per inizio; in caso di errore emette una lista vuota
    fun events(): Flow<List<GameEvent>> = callbackFlow {
        // The server takes the 100 latest starts, so events still running or to come are among
        // them.
        val registration = db.collection("events").orderBy("start", Query.Direction.DESCENDING).limit(100L)
            .addSnapshotListener { snapshot, _ ->
                val list = (snapshot?.documents ?: emptyList()).map { doc ->
                    GameEvent(
                        doc.id,
                        doc.getString("title") ?: "",
                        doc.getString("desc") ?: "",
                        doc.getString("emoji") ?: "\uD83D\uDCC5",
                        doc.getLong("start") ?: 0L,
                        (doc.getLong("days") ?: 1L).toInt()
                    )
                }
                // The client puts them in start order; a start that is not a whole number reads
                // as 0.
                trySend(list.sortedBy { it.start })
            }
        awaitClose { registration.remove() }
    }

    // Gruppo in tempo reale; null se il documento non esiste
    fun group(gid: String): Flow<Group?> = callbackFlow {
        // An error also yields a null snapshot, so this emits null just as it does for a missing
        // document.
        val registration = db.collection("groups").document(gid)
            .addSnapshotListener { snapshot, _ ->
                trySend(snapshot?.data?.let { groupFrom(gid, it) })
            }
        awaitClose { registration.remove() }
    }

    // ---------- Feed and posts ----------

    private fun posts(vararg q: Query, groups: Boolean = false): Flow<List<Post>> = callbackFlow { postsFlowMulti(q.toList(), groups) }
    private fun newest(q: Query, n: Long) = q.orderBy("createdAt", Query.Direction.DESCENDING).limit(n)
    private val postsCol get() = db.collection("posts")

    /** The home feed: newest posts outside groups, without muted or blocked authors. */
    fun feed(limit: Long): Flow<List<Post>> =
        combine(posts(newest(postsCol, limit)), mutedSet, blockedSet) { l, m, b -> l.filter { it.uid !in m && it.uid !in b } }

    fun post(id: String): Flow<Post?> = postFlow(id)
    fun topicFeed(topic: String): Flow<List<Post>> = posts(newest(postsCol.whereEqualTo("topic", topic), 200))
    fun feedByHashtag(tag: String): Flow<List<Post>> = posts(newest(postsCol.whereArrayContains("tags", tag.lowercase()), 200))
    /** Posts since [since], for the explore ranking. */
    fun popular(since: Long): Flow<List<Post>> = posts(postsCol.whereGreaterThan("createdAt", since).limit(300))
    /** Recent posts holding every word of [q]. */
    fun searchPosts(q: String): Flow<List<Post>> {
        val words = searchNorm(q).split(" ").filter { it.isNotBlank() }
        return posts(newest(postsCol, 300)).map { l -> if (words.isEmpty()) emptyList() else l.filter { p -> words.all { it in searchNorm(p.text) } } }
    }
    fun comments(postId: String): Flow<List<Comment>> = commentsFlow(postId)
    fun bestAnswer(postId: String): Flow<String?> = zone.bestAnswer(postId)

    /** The post author's pick (solutions/{postId}): the post is solved and the leaderboard counts the helper. */
    suspend fun markBestAnswer(postId: String, c: Comment) {
        val b = db.batch()
        b.set(db.collection("solutions").document(postId), mapOf("commentId" to c.id, "helperUid" to c.uid, "at" to System.currentTimeMillis()))
        b.update(postsCol.document(postId), "solved", true)
        commitBestAnswer(b)
    }

    suspend fun unmarkBestAnswer(postId: String) {
        val b = db.batch()
        b.delete(db.collection("solutions").document(postId))
        b.update(postsCol.document(postId), "solved", false)
        unmarkBestAnswerCommit(b)
    }
    fun savedFeed(): Flow<List<Post>> = zone.savedFeed()

    /** Lowercase, without @, Arabic marks and letter variants, single spaces. */
    fun searchNorm(s: String): String = s.lowercase().replace('@', ' ').replace(Regex("[\\u064B-\\u0652\\u0640]"), "")
        .replace(Regex("[أإآ]"), "ا").replace('ة', 'ه').replace('ى', 'ي').replace(Regex("\\s+"), " ").trim()
    /** The profile's "kw" field: every prefix (up to 15 letters) of each word, as searchPeople queries it. */
    fun searchKw(vararg parts: String): List<String> = searchNorm(parts.joinToString(" ")).split(" ").filter { it.isNotBlank() }
        .flatMap { w -> (1..minOf(w.length, 15)).map { w.take(it) } }.distinct()
    fun searchPeople(q: String): Flow<List<Profile>> = callbackFlow { this.searchPeople(q) }

    @OptIn(ExperimentalCoroutinesApi::class)
    private fun <T> mine(sub: String, empty: T, read: (List<DocumentSnapshot>) -> T): StateFlow<T> = user.flatMapLatest { u ->
        if (u == null) flowOf(empty) else callbackFlow {
            val reg = db.collection("profiles").document(u.uid).collection(sub).addSnapshotListener { s, _ -> trySend(read(s?.documents ?: emptyList())) }
            awaitClose { reg.remove() }
        }
    }.stateIn(scope, SharingStarted.Eagerly, empty)
    /** My saved posts (profiles/{me}/saved): post id -> folder ("" = none). */
    val savedFolders: StateFlow<Map<String, String>> = mine("saved", emptyMap()) { d -> d.associate { it.id to (it.getString("folder") ?: "") } }
    /** Authors whose posts I hid from my feed (profiles/{me}/muted). */
    val mutedSet: StateFlow<Set<String>> = mine("muted", emptySet()) { d -> d.map { it.id }.toSet() }

    private fun mayWrite(p: Profile?) {
        if (p?.bannedNow() == true) throw IllegalStateException(tr("banned_you"))
        if (p?.mutedNow() == true) throw IllegalStateException("${tr("muted_until_me")} ${java.text.DateFormat.getDateTimeInstance().format(java.util.Date(p.mutedUntil))}")
    }

    private fun postFields(text: String, topic: String, images: List<String>, poll: List<String>, have: String, want: String) = mapOf(
        "text" to text.trim(), "topic" to topic, "images" to images, "poll" to poll.map { it.trim() }.filter { it.isNotBlank() },
        "tradeHave" to have.trim(), "tradeWant" to want.trim(), "tags" to extractHashtags(text).map { it.lowercase() })

    /** A new post by me; refused while banned or muted and past the day's limit (free or verified). */
    suspend fun createPost(text: String, topic: String, images: List<String>, poll: List<String> = emptyList(),
                           tradeHave: String = "", tradeWant: String = "", groupId: String = ""): String {
        val me = uid ?: throw IllegalStateException(tr("login_to_post"))
        val p = myProfile.value ?: loadProfile(me)
        mayWrite(p)
        if (groupId.isNotBlank() && (groupsCol.document(groupId).collection("members").document(me).get().await().getLong("mutedUntil") ?: 0L) > System.currentTimeMillis()) throw IllegalStateException(tr("g_you_muted"))
        val max = if (p?.verifiedNow() == true || p?.isOwnerRole() == true) config.value.verifiedPosts else config.value.freePosts
        val today = java.util.Calendar.getInstance().apply { set(java.util.Calendar.HOUR_OF_DAY, 0); set(java.util.Calendar.MINUTE, 0); set(java.util.Calendar.SECOND, 0); set(java.util.Calendar.MILLISECOND, 0) }.timeInMillis
        if (!isAdmin() && postsCol.whereEqualTo("uid", me).whereGreaterThanOrEqualTo("createdAt", today).get().await().size() >= max)
            throw IllegalStateException(tr("limit_posts").replace("%d", max.toString()))
        val ref = postsCol.document()
        val trade = tradeHave.isNotBlank() || tradeWant.isNotBlank()
        val b = db.batch()
        b.set(ref, postFields(text, topic, images, poll, tradeHave, tradeWant) + mapOf("uid" to me, "authorName" to (p?.display() ?: ""),
            "authorAvatar" to (p?.avatar ?: ""), "authorVerified" to (p?.showsBadge() == true), "groupId" to groupId,
            "tradeStatus" to if (trade) "open" else "", "likes" to 0, "comments" to 0, "createdAt" to System.currentTimeMillis()))
        b.update(db.collection("profiles").document(me), "posts", FieldValue.increment(1))
        createPostCommit(b)
        return ref.id
    }

    suspend fun updatePost(id: String, text: String, topic: String, images: List<String>, poll: List<String> = emptyList(),
                           tradeHave: String = "", tradeWant: String = "") {
        postsCol.document(id).update(postFields(text, topic, images, poll, tradeHave, tradeWant) + ("edited" to true)).await()
    }

    suspend fun deletePost(post: Post) {
        val b = db.batch().delete(postsCol.document(post.id))
        b.update(db.collection("profiles").document(post.uid), "posts", FieldValue.increment(-1))
        commitBatch(b)
    }

    /** A comment, or a reply when [parentId] is given ([parentAuthor] and [replyToName] are whom it answers). */
    suspend fun addComment(postId: String, text: String, postUid: String, parentId: String = "", parentAuthor: String = "",
                           imageUrl: String = "", replyToName: String = "") {
        val me = uid ?: return
        val p = myProfile.value
        mayWrite(p)
        val b = db.batch()
        b.set(postsCol.document(postId).collection("comments").document(), mapOf("uid" to me, "authorName" to (p?.display() ?: ""),
            "authorAvatar" to (p?.avatar ?: ""), "text" to text.trim(), "createdAt" to System.currentTimeMillis(), "parentId" to parentId,
            "image" to imageUrl, "replyToUid" to parentAuthor, "replyToName" to replyToName))
        b.update(postsCol.document(postId), "comments", FieldValue.increment(1))
        commitComment(b)
    }

    private fun reactionRef(postId: String) = uid?.let { postsCol.document(postId).collection("reactions").document(it) }

    /** My reaction type on a post, or null. */
    fun myReaction(postId: String): Flow<String?> = callbackFlow {
        val reg = reactionRef(postId)?.addSnapshotListener { s, _ -> trySend(s?.getString("type")) }
        if (reg == null) trySend(null)
        awaitClose { reg?.remove() }
    }

    /** Sets my reaction on a post; the likes count grows only for a first reaction. */
    suspend fun react(postId: String, type: String, ownerUid: String) {
        val ref = reactionRef(postId) ?: return
        val had = ref.get().await().exists()
        val p = myProfile.value
        val b = db.batch().set(ref, mapOf("type" to type, "name" to (p?.display() ?: ""), "avatar" to (p?.avatar ?: ""), "at" to System.currentTimeMillis()))
        if (!had) b.update(postsCol.document(postId), "likes", FieldValue.increment(1))
        commitReaction(b)
    }

    /** Likes, or takes back whatever reaction I gave. */
    suspend fun toggleLike(postId: String, ownerUid: String) {
        val ref = reactionRef(postId) ?: return
        if (!ref.get().await().exists()) return react(postId, "like", ownerUid)
        commitReaction(db.batch().delete(ref).update(postsCol.document(postId), "likes", FieldValue.increment(-1)))
    }

    /** Poll votes of a post: voter uid -> option index. */
    fun pollVotes(postId: String): Flow<Map<String, Int>> = callbackFlow {
        val reg = postsCol.document(postId).collection("votes").addSnapshotListener { s, _ ->
            trySend((s?.documents ?: emptyList()).associate { it.id to (it.getLong("i") ?: 0L).toInt() })
        }
        awaitClose { reg.remove() }
    }

    /** One vote per user: a second vote changes nothing. */
    suspend fun vote(postId: String, option: Int) {
        val me = uid ?: return
        val ref = postsCol.document(postId).collection("votes").document(me)
        db.runTransaction { tx -> if (!tx.get(ref).exists()) tx.set(ref, mapOf("i" to option, "at" to System.currentTimeMillis())) }.await()
    }

    suspend fun toggleSave(postId: String) {
        val ref = db.collection("profiles").document(uid ?: return).collection("saved").document(postId)
        if (ref.get().await().exists()) ref.delete().await() else ref.set(mapOf("at" to System.currentTimeMillis(), "folder" to "")).await()
    }

    suspend fun setSavedFolder(postId: String, folder: String) { zone.setSavedFolder(uid ?: return, postId, folder) }

    suspend fun toggleMute(uid: String) {
        val ref = db.collection("profiles").document(this.uid ?: return).collection("muted").document(uid)
        if (ref.get().await().exists()) ref.delete().await() else ref.set(mapOf("at" to System.currentTimeMillis())).await()
    }

    /** Admin pin: pinned posts come first in the feed and topics. */
    suspend fun setPinned(postId: String, pinned: Boolean) { postsCol.document(postId).update("pinned", pinned).await() }

    /** The post shown first on my profile ("" = none). */
    suspend fun setProfilePin(postId: String) { saveMyProfile(uid ?: return, mapOf("pinnedPostId" to postId)) }

    fun nextBoostAt(): Long = (myProfile.value?.lastBoostAt ?: 0L) + 7 * DAY
    fun canBoost(): Boolean = System.currentTimeMillis() >= nextBoostAt()

    /** Features a public post once a week. */
    suspend fun boostPost(post: Post) {
        val me = uid ?: return
        if (!canBoost()) throw IllegalStateException(tr("boost_wait"))
        if (post.aud != "public") throw IllegalStateException(tr("boost_only_public"))
        val now = System.currentTimeMillis()
        boostPostCommit(db.batch().update(postsCol.document(post.id), "boostedAt", now).update(db.collection("profiles").document(me), "lastBoostAt", now))
    }

    suspend fun reopenTrade(post: Post) {
        postsCol.document(post.id).update(mapOf("tradeStatus" to "open", "tradeWith" to "", "tradeWithName" to "")).await()
    }

    /** A report by me (one per target); a reported post counts it. */
    suspend fun report(kind: String, targetId: String, postId: String, preview: String, full: String) {
        val me = uid ?: return
        val ref = db.collection("reports").document("${me}_${kind}_${postId.ifBlank { targetId }}")
        if (ref.get().await().exists()) throw IllegalStateException(tr("already_reported"))
        val b = db.batch().set(ref, mapOf("uid" to me, "kind" to kind, "targetId" to targetId, "postId" to postId,
            "preview" to preview.take(300), "reason" to full, "createdAt" to System.currentTimeMillis()))
        if (kind == "post" && postId.isNotBlank()) b.update(postsCol.document(postId), "reports", FieldValue.increment(1))
        commitBatch(b)
    }

    /** First image of a post, by id ("" = none), filled by loadPostThumb. */
    val postThumbs = java.util.concurrent.ConcurrentHashMap<String, String>()
    suspend fun loadPostThumb(postId: String) = zone.loadPostThumb(postId)

    // ---------- Stories ----------

    /** Live story groups: mine first, then my friends' and followed accounts' (StoriesFlow.kt). */
    fun stories(): Flow<List<StoryGroup>> = callbackFlow { observeStories() }

    /** Whether I may post a video story; config videoStories is "all", "verified" or "none". */
    fun canVideo(who: String): Boolean = uid != null && when (who) {
        "all" -> true
        "verified" -> myProfile.value?.showsBadge() == true
        else -> false
    }

    /** A public story for STORY_MS, within the daily limit (config freeStories, verifiedStories when verified). */
    suspend fun postStory(image: String, text: String) {
        val me = uid ?: return
        val p = myProfile.value
        val now = System.currentTimeMillis()
        val limit = if (p?.showsBadge() == true) config.value.verifiedStories else config.value.freeStories
        val today = db.collection("stories").whereEqualTo("uid", me).whereGreaterThan("createdAt", now - STORY_MS).get().await().size()
        if (today >= limit) throw IllegalStateException(tr("limit_stories").format(limit))
        createStory(mapOf("uid" to me, "authorName" to (p?.display() ?: ""), "authorAvatar" to (p?.avatar ?: ""),
            "image" to image, "text" to text, "createdAt" to now, "expiresAt" to now + STORY_MS, "aud" to "public"))
    }

    suspend fun deleteStory(id: String) { db.collection("stories").document(id).delete().await() }

    /** Records my view of another's story (stories/{id}/views/{me}), unless ghost mode hides me. */
    suspend fun markStoryViewed(story: Story) {
        val me = uid ?: return
        val p = myProfile.value
        if (story.uid == me || p?.ghostNow() == true) return
        db.collection("stories").document(story.id).collection("views").document(me).set(mapOf("at" to System.currentTimeMillis(),
            "name" to (p?.display() ?: ""), "avatar" to (p?.avatar ?: "")), com.google.firebase.firestore.SetOptions.merge()).await()
    }

    suspend fun reactStory(story: Story, emoji: String) { zone.reactStory(story, user.value ?: return, myProfile.value, emoji) }

    /** Who viewed a story, newest first. */
    suspend fun storyViewers(id: String): List<StoryViewer> =
        db.collection("stories").document(id).collection("views").get().await().documents.map { d ->
            val m = d.data ?: emptyMap()
            StoryViewer(d.id, str(m, "name"), str(m, "avatar"), str(m, "reaction"), lng(m, "at"))
        }.sortedWith(StoryViewerByAtDescending())

    // ---------- Stickers ----------

    /** All packs of the store, most added first (StickerPacksFlow.kt). */
    fun stickerPacks(): Flow<List<StickerPack>> = callbackFlow { observeStickerPacks() }

    private fun myPacksRef(me: String) = db.collection("profiles").document(me).collection("stickerPacks")

    /** Ids of the packs I added (profiles/{me}/stickerPacks), live; empty when signed out. */
    fun myPackIds(): Flow<Set<String>> = callbackFlow {
        val reg = uid?.let { me -> myPacksRef(me).addSnapshotListener { s, _ -> trySend(s?.documents?.map { it.id }?.toSet() ?: emptySet()) } }
        if (reg == null) trySend(emptySet())
        awaitClose { reg?.remove() }
    }

    /** The packs I added, for the chat's sticker panel; a pack deleted since is skipped. */
    fun myStickerPacks(): Flow<List<StickerPack>> = kotlinx.coroutines.flow.flow {
        myPackIds().collect { ids -> emit(ids.mapNotNull { stickerPack(it) }) }
    }

    suspend fun stickerPack(id: String): StickerPack? =
        db.collection("stickerPacks").document(id).get().await().data?.let { packFrom(id, it) }

    /** Adds the pack to mine, or removes it when it is there; its adds count follows, so each user counts once. */
    suspend fun togglePack(id: String) {
        val me = uid ?: return
        val mine = myPacksRef(me).document(id)
        db.runTransaction { tx ->
            val had = tx.get(mine).exists()
            if (had) tx.delete(mine) else tx.set(mine, mapOf("at" to System.currentTimeMillis()))
            tx.update(db.collection("stickerPacks").document(id), "adds", com.google.firebase.firestore.FieldValue.increment(if (had) -1L else 1L))
        }.await()
    }

    /** A new pack of mine, in my stickers at once; the name is capped at 40 chars and the list at 30 like an update. */
    suspend fun createStickerPack(name: String, stickers: List<String>) {
        val me = uid ?: return
        val ref = db.collection("stickerPacks").document()
        val now = System.currentTimeMillis()
        val batch = db.batch()
        batch.set(ref, mapOf("uid" to me, "authorName" to (myProfile.value?.display() ?: ""), "name" to name.trim().take(40),
            "stickers" to stickers.take(30), "adds" to 1, "createdAt" to now))
        batch.set(myPacksRef(me).document(ref.id), mapOf("at" to now))
        createStickerPackCommit(batch)
    }

    suspend fun updateStickerPack(id: String, name: String, stickers: List<String>) { updateStickerPackDocument(id, name, stickers) }

    /** A picked file stored like any image (a base64 document); NetImage decodes every format BitmapFactory reads. */
    suspend fun uploadMedia(bytes: ByteArray, @Suppress("UNUSED_PARAMETER") mime: String): String = uploadImage(bytes)

    // ---------- Chat ----------

    // threads/{a_b} (threadIdOf): members, names/avatars by uid, status ("pending" request, "accepted",
    // "declined"), requester, and per-user maps nick/cleared/mute/typing/read/unread; its messages in
    // threads/{id}/messages (uid, createdAt, kind, text, image, audio, sticker, post, reply*, reactions, ...).
    private fun threadRef(id: String) = db.collection("threads").document(id)
    private suspend fun related(owner: String, kind: String, other: String) =
        db.collection("profiles").document(owner).collection(kind).document(other).get().await().exists()

    fun thread(threadId: String): Flow<Thread?> = callbackFlow { threadProducer(threadId) }
    fun messages(threadId: String): Flow<List<Message>> = callbackFlow { listenMessages(threadId) }
    fun myThreads(): Flow<List<Thread>> = zone.myThreads()

    /** My friends and the people I follow, friends first. */
    suspend fun myContacts(): List<Profile> = sortedMyContacts((friendSet.value + followingSet.value).mapNotNull { loadProfile(it) })

    /** Whether I may write to [p]: no block either way, and their dmPrivacy (everyone, friends, followers = people they follow, nobody). */
    suspend fun canMessage(p: Profile): Boolean {
        val me = uid ?: return false
        if (p.uid == me || p.uid in blockedSet.value || related(p.uid, "blocked", me)) return false
        return when (p.dmPrivacy) {
            "nobody" -> false
            "friends" -> p.uid in friendSet.value
            "followers" -> related(p.uid, "following", me)
            else -> true
        }
    }

    /** Creates the thread with [p] on first contact: a request (pending) unless we are friends. */
    suspend fun openThread(p: Profile) {
        val me = uid ?: return
        val ref = threadRef(threadIdOf(me, p.uid))
        if (openThreadExisting(ref).exists()) return
        val mine = myProfile.value
        openThreadSet(ref, mapOf("members" to listOf(me, p.uid), "names" to mapOf(me to (mine?.display() ?: ""), p.uid to p.display()),
            "avatars" to mapOf(me to (mine?.avatar ?: ""), p.uid to p.avatar), "requester" to me,
            "status" to if (p.uid in friendSet.value) "accepted" else "pending", "lastAt" to System.currentTimeMillis()))
    }

    // One new message from me; a thread with a disappearing time gives it expiresAt. The other
    // member's unread count goes up (dmUnread and the inbox read it).
    private suspend fun postMessage(threadId: String, otherUid: String, fields: Map<String, Any>, otherName: String = "") {
        val me = uid ?: throw IllegalStateException(tr("login"))
        if (related(otherUid, "blocked", me)) throw IllegalStateException(tr("msg_notallow_composer"))
        val ref = threadRef(threadId)
        val now = System.currentTimeMillis()
        val sec = ref.get().await().getLong("disappearing") ?: 0L
        val b = db.batch()
        b.set(ref.collection("messages").document(), fields + mapOf("uid" to me, "createdAt" to now) + if (sec > 0) mapOf("expiresAt" to now + sec * 1000) else emptyMap())
        b.update(ref, mapOf("lastSender" to me, "lastAt" to now, "unread.$otherUid" to FieldValue.increment(1), "typing.$me" to FieldValue.delete()) +
            if (otherName.isNotBlank()) mapOf("names.$otherUid" to otherName) else emptyMap())
        b.commit().await()
    }

    /** Text, or [media] by [kind]: an image id ("image"; "once" = view-once), a voice ref ("voice"), else a sticker or theme id. */
    suspend fun sendMessage(threadId: String, otherUid: String, otherName: String, kind: String = "", text: String = "", media: String? = null, reply: Message? = null) {
        val m = media.orEmpty()
        val content = when (kind) {
            "image" -> mapOf("image" to m)
            "once" -> mapOf("image" to m, "once" to true)
            "voice" -> mapOf("audio" to m, "audioMs" to (loadAudioField(m.removePrefix("aud:"), "ms")?.toLongOrNull() ?: 0L))
            else -> if (m.isBlank()) emptyMap() else mapOf("sticker" to m)
        }
        val quote = reply?.let { mapOf("replyTo" to it.id, "replyText" to it.text, "replyUid" to it.uid) } ?: emptyMap()
        postMessage(threadId, otherUid, mapOf("text" to text, "kind" to if (kind in listOf("text", "image", "once", "voice")) "" else kind) + content + quote, otherName)
    }

    suspend fun forwardMessage(t: Thread, m: Message) = postMessage(t.id, t.otherUid, mapOf("kind" to m.kind, "text" to m.text, "image" to m.image,
        "images" to m.images, "audio" to m.audio, "audioMs" to m.audioMs, "sticker" to m.sticker, "post" to m.post))

    suspend fun sendPostTo(t: Thread, postId: String, note: String) = postMessage(t.id, t.otherUid, mapOf("kind" to "", "post" to postId, "text" to note.trim()))

    private fun msgRef(threadId: String, msgId: String) = threadRef(threadId).collection("messages").document(msgId)

    suspend fun editMessage(threadId: String, msgId: String, text: String) { msgRef(threadId, msgId).update(mapOf("text" to text, "edited" to true)).await() }

    /** Unsend: the message stays as "deleted" for both, its content gone, and it leaves the pins. */
    suspend fun unsendMessage(threadId: String, msgId: String) {
        val b = db.batch()
        b.update(msgRef(threadId, msgId), mapOf("deleted" to true, "text" to "", "image" to "", "images" to emptyList<String>(),
            "audio" to "", "sticker" to "", "post" to "", "reactions" to FieldValue.delete()))
        b.update(threadRef(threadId), "pinned", FieldValue.arrayRemove(msgId))
        b.commit().await()
    }

    /** Delete for me: the message is hidden from my list only. */
    suspend fun deleteMessage(threadId: String, msgId: String) { msgRef(threadId, msgId).update("hidden", FieldValue.arrayUnion(uid ?: return)).await() }

    /** My reaction on a message; null takes it back. */
    suspend fun reactToMessage(threadId: String, msgId: String, emoji: String?) {
        msgRef(threadId, msgId).update("reactions.${uid ?: return}", emoji ?: FieldValue.delete()).await()
    }

    suspend fun setPinned(threadId: String, msgId: String, pin: Boolean) { zone.setPinned(threadId, pin, msgId) }
    suspend fun markOnceOpened(threadId: String, msgId: String) { zone.markOnceOpened(threadId, msgId) }
    suspend fun setThreadTheme(threadId: String, theme: String) { threadRef(threadId).update("theme", theme).await() }
    suspend fun setQuick(threadId: String, code: String) { threadRef(threadId).update("quick", code).await() }
    suspend fun setDisappearing(threadId: String, seconds: Long) { threadRef(threadId).update("disappearing", seconds).await() }
    suspend fun setNick(threadId: String, value: String) { zone.setNick(threadId, uid ?: return, value) }
    suspend fun setChatMute(threadId: String, until: Long) { zone.setChatMute(threadId, uid ?: return, until) }
    suspend fun setTyping(threadId: String) { threadRef(threadId).update("typing.${uid ?: return}", System.currentTimeMillis()).await() }
    suspend fun acceptThread(threadId: String) { acceptThreadStatus(threadId) }
    suspend fun clearThread(threadId: String) { zone.clearThread(threadId, uid ?: return) }

    /** Read up to now: my read time (the other side's "seen") and my unread count back to 0. */
    suspend fun markThreadRead(threadId: String) {
        val me = uid ?: return
        threadRef(threadId).update(mapOf("read.$me" to System.currentTimeMillis(), "unread.$me" to 0L)).await()
    }

    /** A recorded voice note (bytes, length in ms) as an audio document; returns its "aud:<id>" ref. */
    suspend fun uploadVoice(rec: Pair<ByteArray, Long>): String {
        val id = newId()
        uploadAudioDocument(id, mapOf("data" to Base64.encodeToString(rec.first, Base64.NO_WRAP), "uid" to (uid ?: ""), "ms" to rec.second.toString()))
        return "aud:$id"
    }

    private suspend fun loadAudioField(id: String, field: String) = db.collection("audio").document(id).get().await().getString(field)
    suspend fun loadAudio(id: String): ByteArray? = loadAudioField(id, "data")?.let { Base64.decode(it, Base64.NO_WRAP) }

    // ---------- Profiles and people ----------

    private fun profileRef(uid: String) = db.collection("profiles").document(uid)

    /** One profile, live; null while its document doesn't exist. */
    fun profileFlow(uid: String): Flow<Profile?> = callbackFlow { this.profileFlow(uid) }

    suspend fun profilesByIds(ids: Collection<String>): List<Profile> = ids.mapNotNull { loadProfile(it) }

    /** Follows or unfollows [target]: profiles/{me}/following/{target}, profiles/{target}/followers/{me} and both counters. */
    suspend fun toggleFollow(target: String) {
        val me = uid ?: return
        val ref = profileRef(me).collection("following").document(target)
        val back = profileRef(target).collection("followers").document(me)
        val on = !ref.get().await().exists()
        val now = mapOf("at" to System.currentTimeMillis())
        val b = if (on) db.batch().set(ref, now).set(back, now) else db.batch().delete(ref).delete(back)
        val n = if (on) 1L else -1L
        toggleFollowCommit(b.update(profileRef(me), "following", FieldValue.increment(n)).update(profileRef(target), "followers", FieldValue.increment(n)))
    }

    /** A friend request's document id in friendRequests. */
    fun reqId(from: String, to: String) = "${from}_$to"

    @OptIn(ExperimentalCoroutinesApi::class)
    private fun <T> myRequests(field: String, empty: T, read: (List<DocumentSnapshot>) -> T): StateFlow<T> = user.flatMapLatest { u ->
        if (u == null) flowOf(empty) else callbackFlow {
            val reg = db.collection("friendRequests").whereEqualTo(field, u.uid).addSnapshotListener { s, _ -> trySend(read(s?.documents ?: emptyList())) }
            awaitClose { reg.remove() }
        }
    }.stateIn(scope, SharingStarted.Eagerly, empty)
    /** Requests sent to me, newest first, as their senders. */
    val friendReqIn: StateFlow<List<Profile>> = myRequests("to", emptyList()) { d ->
        d.map { FriendReq(it.getString("from").orEmpty(), it.getString("fromName").orEmpty(), it.getString("fromAvatar").orEmpty(), it.getLong("createdAt") ?: 0L) }
            .sortedWith(FriendReqByAtDescending()).map { Profile(uid = it.uid, name = it.name, avatar = it.avatar) }
    }
    /** Whom my open requests went to. */
    val friendReqOut: StateFlow<Set<String>> = myRequests("from", emptySet()) { d -> d.mapNotNull { it.getString("to") }.toSet() }

    suspend fun sendFriendRequest(target: String) { zone.sendFriendRequest(uid ?: return, target, myProfile.value) }

    /** Both of us become friends (profiles/{x}/friends) and the requests between us close. */
    suspend fun acceptRequest(from: String) {
        val me = uid ?: return
        val now = mapOf("at" to System.currentTimeMillis())
        val reqs = db.collection("friendRequests")
        acceptFriendCommit(db.batch().set(profileRef(me).collection("friends").document(from), now)
            .set(profileRef(from).collection("friends").document(me), now)
            .delete(reqs.document(reqId(from, me))).delete(reqs.document(reqId(me, from))))
    }

    suspend fun declineRequest(from: String) { db.collection("friendRequests").document(reqId(from, uid ?: return)).delete().await() }

    suspend fun cancelFriendRequest(to: String) { db.collection("friendRequests").document(reqId(uid ?: return, to)).delete().await() }

    suspend fun unfriend(other: String) {
        val me = uid ?: return
        unfriendCommit(db.batch().delete(profileRef(me).collection("friends").document(other)).delete(profileRef(other).collection("friends").document(me)))
    }

    suspend fun friendCount(uid: String): Int = profileRef(uid).collection("friends").get().await().size()

    /** [uid]'s friends, followers or following ([kind]); null when their privacy hides the list from me. */
    suspend fun peopleList(uid: String, kind: String): List<Profile>? {
        val p = loadProfile(uid) ?: return emptyList()
        val vis = when (kind) { "friends" -> p.friendsVis; "followers" -> p.followersVis; else -> p.followingVis }
        if (!(uid == this.uid || isAdmin() || vis == "everyone" || vis == "friends" && uid in friendSet.value)) return null
        return profilesByIds(profileRef(uid).collection(kind).get().await().documents.map { it.id })
    }

    /** Blocks or unblocks [target] (profiles/{me}/blocked/{target}). */
    suspend fun toggleBlock(target: String) {
        val ref = profileRef(uid ?: return).collection("blocked").document(target)
        if (ref.get().await().exists()) ref.delete().await() else ref.set(mapOf("at" to System.currentTimeMillis())).await()
    }

    /** Refuses text that holds one of the config's banned words. */
    fun checkClean(text: String) {
        val t = searchNorm(text)
        if (config.value.bannedWords.map { searchNorm(it) }.any { it.isNotBlank() && it in t }) throw IllegalArgumentException(tr("bad_words"))
    }

    /** My profile's fields as EditProfileScreen edits them; a new username is claimed first, and "kw" follows the names. */
    suspend fun saveMyProfile(name: String, handle: String, avatar: String, bio: String, farmName: String, city: String,
                              level: Int, dmPrivacy: String, playerTag: String, gender: String) {
        val me = uid ?: return
        val h = cleanUsername(handle)
        if (h != myProfile.value?.handle.orEmpty()) setUsername(h)
        zone.saveMyProfile(me, mapOf("name" to name.trim(), "avatar" to avatar, "bio" to bio.trim(), "farmName" to farmName.trim(),
            "city" to city.trim(), "level" to level, "dmPrivacy" to dmPrivacy, "playerTag" to playerTag.trim(), "gender" to gender,
            "kw" to searchKw(name, h, farmName, playerTag)))
    }

    suspend fun setCover(ref: String) { zone.setCover(uid ?: return, ref) }

    /** Shares my new photo or cover ([kind] "avatar" or "cover") as a post. */
    suspend fun postProfileChange(kind: String, image: String) {
        val me = uid ?: return
        val p = myProfile.value
        commitBatch(db.batch().set(postsCol.document(), mapOf("uid" to me, "authorName" to (p?.display() ?: ""),
            "authorAvatar" to (if (kind == "avatar") image else p?.avatar ?: ""), "authorVerified" to (p?.showsBadge() == true),
            "text" to "", "topic" to "general", "images" to listOf(image), "kind" to kind, "likes" to 0, "comments" to 0,
            "createdAt" to System.currentTimeMillis())).update(profileRef(me), "posts", FieldValue.increment(1L)))
    }

    suspend fun savePrivacy(friendsVis: String, followersVis: String, followingVis: String, hideSearch: Boolean, isPrivate: Boolean) {
        zone.savePrivacy(uid ?: return, friendsVis, followersVis, followingVis, hideSearch, isPrivate)
    }

    /** Ratings of [uid] (ratings/{uid}/items/{raterUid}), newest first. */
    fun ratings(uid: String): Flow<List<Rating>> = callbackFlow { this.ratingsFlow(uid) }

    private suspend fun chattedBoth(me: String, other: String): Boolean {
        val msgs = db.collection("threads").document(threadIdOf(me, other)).collection("messages")
        return listOf(me, other).all { msgs.whereEqualTo("uid", it).limit(1).get().await().size() > 0 }
    }

    /** My rating of [target], one per rater, kept in its counters; NotEligible says why I may not (self, email, age, short, chat). */
    suspend fun submitRating(target: String, stars: Int, comment: String) {
        val me = uid ?: return
        val p = myProfile.value ?: loadProfile(me)
        mayWrite(p)
        val why = when {
            me == target -> "self"
            needsEmailVerification() -> "email"
            System.currentTimeMillis() - (p?.createdAt ?: 0L) < config.value.rateMinDays * DAY -> "age"
            comment.trim().length < 10 -> "short"
            !chattedBoth(me, target) -> "chat"
            else -> null
        }
        if (why != null) throw NotEligible(why)
        val ref = db.collection("ratings").document(target).collection("items").document(me)
        fun high(n: Int) = if (n >= 4) 1L else 0L
        db.runTransaction { tx ->
            val old = tx.get(ref).getLong("stars")?.toInt()
            tx.set(ref, mapOf("raterName" to (p?.display() ?: ""), "raterAvatar" to (p?.avatar ?: ""), "raterSince" to (p?.createdAt ?: 0L),
                "stars" to stars, "comment" to comment.trim(), "at" to System.currentTimeMillis()))
            tx.update(profileRef(target), mapOf("ratingCount" to FieldValue.increment(if (old == null) 1L else 0L),
                "ratingSum" to FieldValue.increment((stars - (old ?: 0)).toLong()), "ratingHigh" to FieldValue.increment(high(stars) - high(old ?: 0))))
        }.await()
    }

    suspend fun adminDeleteRating(target: String, r: Rating) {
        commitBatch(db.batch().delete(db.collection("ratings").document(target).collection("items").document(r.raterUid))
            .update(profileRef(target), mapOf("ratingCount" to FieldValue.increment(-1L), "ratingSum" to FieldValue.increment(-r.stars.toLong()),
                "ratingHigh" to FieldValue.increment(if (r.stars >= 4) -1L else 0L))))
    }

    /** Records my trade post as done with [withUid]; then each of us may rate the other. */
    suspend fun markTradeDone(postId: String, withUid: String, withName: String) {
        postsCol.document(postId).update(mapOf("tradeStatus" to "done", "tradeWith" to withUid, "tradeWithName" to withName)).await()
    }

    /** My verified look; refused unless my verification runs now (or I'm the owner). */
    suspend fun saveStyle(nameColor: String, badgeColor: String, emojiStatus: String, accent: String, avatarFrame: String,
                          badgeShape: String, ghost: Boolean) {
        val me = uid ?: return
        if (loadProfile(me)?.verifiedNow() != true && !isOwner()) throw IllegalStateException(tr("vs_locked"))
        zone.saveStyle(me, mapOf("nameColor" to nameColor, "badgeColor" to badgeColor, "emojiStatus" to emojiStatus, "accent" to accent,
            "avatarFrame" to avatarFrame, "badgeShape" to badgeShape, "ghost" to ghost))
    }

    /** My request for paid verification (verifRequests/{me}) with the receipt image [proof]; an admin approves it. */
    suspend fun requestVerification(note: String, proof: String) {
        val u = user.value ?: return
        val p = myProfile.value
        zone.requestVerification(u, mapOf("uid" to u.uid, "name" to (p?.display() ?: ""), "avatar" to (p?.avatar ?: ""),
            "note" to note.trim(), "proof" to proof, "createdAt" to System.currentTimeMillis()))
    }

    fun myVerifRequest(): Flow<VerifReq?> = zone.myVerifRequest()

    // ---------- Groups ----------

    private val groupsCol get() = db.collection("groups")
    private fun groupList(q: Query): Flow<List<Group>> = callbackFlow {
        val reg = q.addSnapshotListener { s, _ -> trySend((s?.documents ?: emptyList()).map { groupFrom(it.id, it.data ?: emptyMap()) }) }
        awaitClose { reg.remove() }
    }
    /** Members (groups/{gid}/members) and join requests (groups/{gid}/requests) share one card shape. */
    private fun memberList(q: Query): Flow<List<GroupMember>> = callbackFlow {
        val reg = q.addSnapshotListener { s, _ ->
            trySend((s?.documents ?: emptyList()).map { d -> GroupMember(d.id, d.getString("name").orEmpty(), d.getString("avatar").orEmpty(),
                d.getString("role") ?: "member", d.getLong("at") ?: 0L, d.getString("answer").orEmpty(), d.getLong("mutedUntil") ?: 0L) })
        }
        awaitClose { reg.remove() }
    }

    /** Every group, biggest first. */
    fun groups(): Flow<List<Group>> = groupList(groupsCol.orderBy("memberCount", Query.Direction.DESCENDING).limit(300))
    /** The groups whose "members" array holds me. */
    fun myGroups(): Flow<List<Group>> = uid?.let { groupList(groupsCol.whereArrayContains("members", it)) } ?: flowOf(emptyList())
    fun groupMembers(gid: String): Flow<List<GroupMember>> = memberList(groupsCol.document(gid).collection("members").orderBy("at"))
    fun groupRequests(gid: String): Flow<List<GroupMember>> = memberList(groupsCol.document(gid).collection("requests").orderBy("at"))
    fun myGroupRequest(gid: String): Flow<Boolean> = zone.myGroupRequest(gid)
    fun groupPosts(gid: String): Flow<List<Post>> = posts(newest(postsCol.whereEqualTo("groupId", gid), 200), groups = true)
    suspend fun pinGroupPost(gid: String, postId: String?) { zone.pinGroupPost(gid, postId) }

    /** Upcoming events of a group, soonest first. */
    fun groupEvents(gid: String): Flow<List<GroupEvent>> = callbackFlow {
        val reg = groupsCol.document(gid).collection("gevents").whereGreaterThan("at", System.currentTimeMillis()).orderBy("at")
            .addSnapshotListener { s, _ ->
                trySend((s?.documents ?: emptyList()).map { GroupEvent(it.id, it.getString("title").orEmpty(), it.getLong("at") ?: 0L, it.getString("createdBy").orEmpty()) })
            }
        awaitClose { reg.remove() }
    }
    suspend fun addGroupEvent(gid: String, title: String, at: Long) { addGroupEventWrite(gid, title, at, uid ?: return) }

    /** My name, picture and the time, as a member or a join request stores them. */
    fun myCard(): Map<String, Any> = mapOf("name" to (myProfile.value?.display() ?: ""), "avatar" to (myProfile.value?.avatar ?: ""), "at" to System.currentTimeMillis())

    /** A new group owned by me, with me as its first member; returns its id. */
    suspend fun createGroup(g: Group): String {
        val me = uid ?: throw IllegalStateException(tr("login_to_post"))
        val ref = groupsCol.document()
        createGroupCommit(db.batch().set(ref, mapOf("ownerUid" to me, "handle" to "", "memberCount" to 1, "members" to listOf(me),
            "createdAt" to System.currentTimeMillis())).set(ref.collection("members").document(me), myCard() + ("role" to "owner")))
        updateGroupDocument(g.copy(id = ref.id))
        return ref.id
    }

    suspend fun updateGroup(g: Group) { updateGroupDocument(g) }

    /** Claims groupHandles/{handle} for the group and frees [old]; a handle held by another group is refused. */
    suspend fun setGroupHandle(gid: String, old: String, handle: String) {
        val h = cleanUsername(handle)
        if (h == old) return
        if (h.isNotEmpty() && h.length < 3) throw IllegalArgumentException(tr("gh_short"))
        val handles = db.collection("groupHandles")
        if (h.isNotEmpty() && handles.document(h).get().await().getString("gid").let { it != null && it != gid }) throw IllegalStateException(tr("gh_taken"))
        val b = db.batch().update(groupsCol.document(gid), "handle", h)
        if (h.isNotEmpty()) b.set(handles.document(h), mapOf("gid" to gid))
        if (old.isNotEmpty()) b.delete(handles.document(old))
        zone.setGroupHandle(b)
    }

    private fun addMember(gid: String, u: String, card: Map<String, Any>) = groupsCol.document(gid).let { ref ->
        db.batch().set(ref.collection("members").document(u), card + ("role" to "member"))
            .update(ref, mapOf("memberCount" to FieldValue.increment(1), "members" to FieldValue.arrayUnion(u)))
    }
    private fun dropMember(gid: String, u: String) = groupsCol.document(gid).let { ref ->
        db.batch().delete(ref.collection("members").document(u))
            .update(ref, mapOf("memberCount" to FieldValue.increment(-1), "members" to FieldValue.arrayRemove(u)))
    }

    /** An open group takes [u] in at once; a private one gets a join request with [answer] until an admin approves it. */
    suspend fun joinGroup(g: Group, u: String, answer: String = "") {
        if (g.privacy == "private") joinGroupRequest(groupsCol.document(g.id), u, answer) else commitJoinGroup(addMember(g.id, u, myCard()))
    }
    suspend fun leaveGroup(gid: String) { commitLeaveGroup(dropMember(gid, uid ?: return)) }
    suspend fun cancelRequest(gid: String) { cancelGroupRequest(gid, uid ?: return) }
    suspend fun approveRequest(g: Group, m: GroupMember) {
        approveRequestCommit(addMember(g.id, m.uid, mapOf("name" to m.name, "avatar" to m.avatar, "at" to System.currentTimeMillis()))
            .delete(groupsCol.document(g.id).collection("requests").document(m.uid)))
    }
    suspend fun declineRequest(gid: String, u: String) { zone.declineRequest(gid, u) }
    suspend fun setMemberRole(gid: String, u: String, role: String) { zone.setMemberRole(gid, u, role) }
    /** Mutes a member in the group for [days] days; 0 lifts the mute. */
    suspend fun muteMember(gid: String, u: String, days: Int) { zone.muteMember(gid, u, if (days > 0) System.currentTimeMillis() + days * DAY else 0L) }
    suspend fun removeMember(gid: String, u: String) { removeMemberCommit(dropMember(gid, u)) }

    // ---------- Notifications and settings ----------

    /** My in-app notifications (notifications/{me}/items), newest first. */
    fun notifications(): Flow<List<Notif>> = notificationsFlow()

    /** Unread notifications of the kinds the list shows, for the header badge. */
    val notifUnread = liveCount(scope, { db.collection("notifications").document(it).collection("items").whereEqualTo("read", false) }) { d, _ ->
        d.getString("type") != "message" && d.getString("type") != "friend_request"
    }

    /** Chats with messages I haven't read (threads/{id}.unread.{me} > 0), for the header badge. */
    val dmUnread = liveCount(scope, { db.collection("threads").whereArrayContains("members", it) }) { d, me -> (d.getLong("unread.$me") ?: 0L) > 0L }

    suspend fun markNotifsRead(ids: List<String>) {
        val me = uid ?: return
        val batch = db.batch()
        ids.forEach { batch.update(db.collection("notifications").document(me).collection("items").document(it), "read", true) }
        commitBatch(batch)
    }

    /** Who may message me, in my profile's dmPrivacy: "everyone", "friends", "followers" (people I follow) or "nobody". */
    suspend fun setDmPrivacy(value: String) { zone.setDmPrivacy(uid ?: return, value) }

    suspend fun setHideLastSeen(hide: Boolean) { zone.setHideLastSeen(uid ?: return, hide) }

    // ---------- Help board, leaderboard, events ----------

    /** Live open requests of the board (helpRequests, not yet expired): open ones first, newest first. */
    fun helpRequests(): Flow<List<HelpReq>> = callbackFlow { listenHelpRequests() }

    /** A new board request of mine for a day; refused with LimitReached while I have 3 open ones. */
    suspend fun addHelpRequest(text: String, emoji: String) {
        val me = uid ?: return
        val now = System.currentTimeMillis()
        val open = db.collection("helpRequests").whereEqualTo("uid", me).get().await().documents
            .count { it.getBoolean("done") != true && (it.getLong("expiresAt") ?: 0L) > now }
        if (open >= 3) throw LimitReached()
        val p = myProfile.value
        db.collection("helpRequests").add(mapOf("uid" to me, "name" to (p?.display() ?: ""), "avatar" to (p?.avatar ?: ""),
            "text" to text.trim(), "emoji" to emoji, "createdAt" to now, "expiresAt" to now + DAY,
            "done" to false, "helpers" to 0)).await()
    }

    /** Counts one more offer of help on the request. */
    suspend fun offerHelp(req: HelpReq) {
        db.collection("helpRequests").document(req.id).update("helpers", com.google.firebase.firestore.FieldValue.increment(1)).await()
    }

    suspend fun setHelpDone(id: String, done: Boolean) { db.collection("helpRequests").document(id).update("done", done).await() }

    suspend fun deleteHelpRequest(id: String) { db.collection("helpRequests").document(id).delete().await() }

    /** Marks a help post solved or needing help again. */
    suspend fun setSolved(postId: String, solved: Boolean) { db.collection("posts").document(postId).update("solved", solved).await() }

    /** Helpers by their best answers (solutions/{postId}: helperUid, at) of the last 7 days. */
    suspend fun topHelpers(): List<Leader> =
        HelperGrouping(db.collection("solutions").whereGreaterThan("at", System.currentTimeMillis() - 7 * DAY).get().await().documents)
            .eachCount().filterKeys { it.isNotBlank() }.map { (u, n) -> Leader(u, n) }.sortedWith(HelperScoreComparator()).take(50)

    /** Highest average rating among profiles with at least 3 ratings; ties go to more ratings. */
    suspend fun topRated(): List<Profile> =
        db.collection("profiles").whereGreaterThanOrEqualTo("ratingCount", 3).get().await().documents
            .map { profileFrom(it.id, it.data ?: emptyMap()) }.sortedWith(RatingThenCountComparator(RatingComparator())).take(50)

    /** Biggest groups by members. */
    suspend fun topGroups(): List<Group> =
        db.collection("groups").orderBy("memberCount", com.google.firebase.firestore.Query.Direction.DESCENDING).limit(50).get().await().documents
            .map { groupFrom(it.id, it.data ?: emptyMap()) }

    /** Adds the event, or overwrites the one with its id. */
    suspend fun saveEvent(e: GameEvent) {
        val data = mapOf("title" to e.title.trim(), "desc" to e.desc.trim(), "emoji" to e.emoji, "start" to e.start, "days" to e.days)
        if (e.id.isBlank()) db.collection("events").add(data).await() else db.collection("events").document(e.id).set(data).await()
    }

    suspend fun deleteEvent(id: String) { db.collection("events").document(id).delete().await() }

    // ---------- Admin and official account ----------

    /** An announcement for everyone (broadcasts); the push to each phone is the server's part. */
    suspend fun sendBroadcast(title: String, text: String) {
        db.collection("broadcasts").add(mapOf("title" to title, "text" to text, "uid" to uid,
            "createdAt" to System.currentTimeMillis())).await()
    }

    /** AdminStatsScreen's counts, keyed by their label keys; "today" starts at local midnight. */
    suspend fun adminStats(): Map<String, Int> {
        val now = System.currentTimeMillis()
        val today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        suspend fun n(q: Query) = q.get().await().size()
        val profiles = db.collection("profiles")
        val posts = db.collection("posts")
        return linkedMapOf(
            "s_users" to n(profiles), "s_new_users" to n(profiles.whereGreaterThanOrEqualTo("createdAt", today)),
            "s_posts" to n(posts), "s_posts_today" to n(posts.whereGreaterThanOrEqualTo("createdAt", today)),
            "s_verified" to n(profiles.whereEqualTo("verified", true).whereGreaterThan("verifiedUntil", now)),
            "s_verifs" to n(db.collection("verifRequests")), "s_reports" to n(db.collection("reports")),
            "s_groups" to n(db.collection("groups")),
        )
    }

    /** Pending verification requests, oldest first. */
    fun verifReqs(): Flow<List<VerifReq>> = callbackFlow {
        val reg = db.collection("verifRequests").addSnapshotListener { s, _ ->
            trySend((s?.documents ?: emptyList()).mapNotNull { d -> d.data?.let { verifReqFrom(d.id, it) } }.sortedBy { it.createdAt })
        }
        awaitClose { reg.remove() }
    }

    /** Verifies the requester for the days the request asks (a month when it names none) and closes it. */
    suspend fun approveVerif(req: VerifReq) {
        val ref = db.collection("verifRequests").document(req.id)
        extendVerif(req.uid, ref.get().await().getLong("days")?.toInt() ?: 30)
        ref.delete().await()
    }

    suspend fun rejectVerif(req: VerifReq) { db.collection("verifRequests").document(req.id).delete().await() }

    /** Days are added to the remaining verified time, or to now when it has run out. */
    suspend fun extendVerif(uid: String, days: Int) {
        val from = maxOf(loadProfile(uid)?.verifiedUntil ?: 0L, System.currentTimeMillis())
        db.collection("profiles").document(uid).update(mapOf("verified" to true, "verifiedUntil" to from + days * DAY)).await()
    }

    suspend fun revokeVerif(uid: String) {
        db.collection("profiles").document(uid).update(mapOf("verified" to false, "verifiedUntil" to 0L)).await()
    }

    /** Writes the whole app config (config/app); [config] follows it. */
    suspend fun saveConfig(c: AppConfig) {
        val topics = c.topics.map { mapOf("id" to it.id, "nameAr" to it.nameAr, "nameEn" to it.nameEn, "emoji" to it.emoji, "order" to it.order, "visible" to it.visible) }
        db.collection("config").document("app").set(mapOf(
            "nameAr" to c.nameAr, "nameEn" to c.nameEn, "logo" to c.logo, "primary" to c.primary, "mode" to c.mode,
            "welcomeAr" to c.welcomeAr, "welcomeEn" to c.welcomeEn, "noticeAr" to c.noticeAr, "noticeEn" to c.noticeEn,
            "topics" to topics, "freePosts" to c.freePosts, "freeStories" to c.freeStories,
            "verifiedPosts" to c.verifiedPosts, "verifiedStories" to c.verifiedStories, "bannedWords" to c.bannedWords,
            "hideAfterReports" to c.hideAfterReports, "cloudName" to c.cloudName, "cloudPreset" to c.cloudPreset,
            "freeImages" to c.freeImages, "verifiedImages" to c.verifiedImages, "payIqd" to c.payIqd,
            "payIqdAccount" to c.payIqdAccount, "payUsdt" to c.payUsdt, "payUsdtAccount" to c.payUsdtAccount,
            "payUsdtNetwork" to c.payUsdtNetwork, "videoPosts" to c.videoPosts, "videoStories" to c.videoStories,
            "rateMinDays" to c.rateMinDays, "trustMinCount" to c.trustMinCount, "trustMinAvg" to c.trustMinAvg,
            "trustMinHighPct" to c.trustMinHighPct, "trustMinDays" to c.trustMinDays, "maintenance" to c.maintenance,
            "maintenanceAr" to c.maintenanceAr, "maintenanceEn" to c.maintenanceEn, "minVersion" to c.minVersion,
            "updateUrl" to c.updateUrl,
        )).await()
    }

    suspend fun dismissReport(id: String) { db.collection("reports").document(id).delete().await() }

    /** Shows a hidden post again: its report count goes back to zero and its reports are closed. */
    suspend fun clearReports(postId: String) {
        val batch = db.batch()
        db.collection("reports").whereEqualTo("postId", postId).get().await().documents.forEach { batch.delete(it.reference) }
        batch.update(db.collection("posts").document(postId), "reports", 0)
        commitBatch(batch)
    }

    suspend fun setScamConfirmed(uid: String, on: Boolean) { db.collection("profiles").document(uid).update("scamConfirmed", on).await() }

    /** A null [days] bans for good; otherwise until that many days from now. */
    suspend fun banUser(uid: String, days: Int?, reason: String) {
        db.collection("profiles").document(uid).update(mapOf("banned" to (days == null), "banReason" to reason.trim(),
            "bannedUntil" to (days?.let { System.currentTimeMillis() + it * DAY } ?: 0L))).await()
    }

    suspend fun unbanUser(uid: String) {
        db.collection("profiles").document(uid).update(mapOf("banned" to false, "bannedUntil" to 0L, "banReason" to "")).await()
    }

    /** No posting or commenting for [days]; 0 lifts the mute. */
    suspend fun muteUser(uid: String, days: Int) {
        zone.muteUser(uid, if (days > 0) System.currentTimeMillis() + days * DAY else 0L)
    }

    suspend fun deleteUserPosts(uid: String) {
        val batch = db.batch()
        db.collection("posts").whereEqualTo("uid", uid).get().await().documents.forEach { batch.delete(it.reference) }
        commitBatch(batch)
    }

    /** Erases an account's posts, stories, username and profile data; what stays is a deleted profile banned for good. */
    suspend fun wipeAccount(uid: String) {
        val handle = loadProfile(uid)?.handle.orEmpty()
        val batch = db.batch()
        for (c in listOf("posts", "stories")) db.collection(c).whereEqualTo("uid", uid).get().await().documents.forEach { batch.delete(it.reference) }
        if (handle.isNotBlank()) batch.delete(db.collection("usernames").document(handle))
        batch.set(db.collection("profiles").document(uid), mapOf("uid" to uid, "role" to "user", "deleted" to true, "banned" to true))
        commitBatch(batch)
    }

    /** The owner makes a member a moderator with [perms], an admin, or a plain user again. */
    suspend fun setRole(uid: String, role: String, perms: List<String>) {
        db.collection("profiles").document(uid).update(mapOf("role" to role, "perms" to perms)).await()
    }

    /** One account's latest posts, newest first. */
    fun userPosts(uid: String): Flow<List<Post>> = callbackFlow {
        val reg = db.collection("posts").whereEqualTo("uid", uid).addSnapshotListener { s, _ ->
            trySend((s?.documents ?: emptyList()).mapNotNull { d -> d.data?.let { postFrom(d.id, it) } }.sortedByDescending { it.createdAt })
        }
        awaitClose { reg.remove() }
    }

    // ---------- The shell ----------
    /** My rights ride on my account (the server sets its claims; not rebuilt here): re-reading it once per device picks them up. */
    suspend fun migrateClaims() {
        if (uid != null && runCatching { reloadUser() }.isSuccess) Prefs.put("claims_v1", "1")
    }

    /** Re-reads my account on sign-in and on a role change, so the rights App reads from it (isAdmin, isStaff) follow. */
    suspend fun attestFlags() { if (uid != null) runCatching { reloadUser() } }

    /**
     * Opens the pending link (an invite's profile link, a shared post, a notification's target) once the main
     * screen shows; true once handled. Finishing it doesn't hang on App's effect, which restarts as the link clears.
     */
    suspend fun tryClaimInviteReward(ctx: android.content.Context, ref: String): Boolean {
        kotlinx.coroutines.withContext(kotlinx.coroutines.NonCancellable) { handleDeepLink(ctx, androidx.compose.runtime.mutableStateOf(ref)) }
        return true
    }
}
