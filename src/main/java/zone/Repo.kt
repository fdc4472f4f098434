package zone

import android.util.Base64
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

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
            "createdAt" to now, "lastSeen" to now, "online" to true)).await()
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
            val old = tx.get(profile).getString("handle").orEmpty()
            if (old.isNotBlank() && old != h) tx.delete(db.collection("usernames").document(old))
            tx.set(db.collection("usernames").document(h), mapOf("uid" to me))
            tx.update(profile, "handle", h)
        }.await()
    }

    suspend fun updateName(name: String) { saveMyProfile(uid ?: return, mapOf("name" to name)) }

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
        db.collection("posts").document(postId).collection("comments").document(commentId).delete().await()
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
        // The limit is applied before sorting, so the 100 documents returned are not chosen by
        // start time.
        val registration = db.collection("events").limit(100L)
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
                // Sorting happens on the client, and a missing start defaults to 0, so those
                // events come first.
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

    // ========== Feed and posts ==========


    // ========== Stories ==========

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


    // ========== Stickers ==========


    // ========== Chat ==========


    // ========== Profiles and people ==========


    // ========== Groups ==========


    // ========== Notifications and settings ==========


    // ========== Help board, leaderboard, events ==========


    // ========== Admin and official account ==========


    // ========== The shell ==========

}
