/*
 * Holds a user's profile as an immutable record in which every field has a default, so the record
 * can be built with no arguments. Its methods derive status from the stored fields and the current
 * clock: online presence, active verification, bans, mutes and trust. Cosmetic fields are filtered
 * by role and verification, so callers should use the style methods rather than reading the raw
 * fields.
 */
package zone

data class Profile(
    val uid: String = "", val name: String = "", val handle: String = "",
    val avatar: String = "", val bio: String = "", val farmName: String = "",
    val city: String = "", val level: Int = 0,
    val followers: Int = 0, val following: Int = 0, val posts: Int = 0,
    val role: String = "user",
    val banned: Boolean = false,
    val verified: Boolean = false, val verifiedUntil: Long = 0,
    val dmPrivacy: String = "everyone",
    val friendsVis: String = "everyone",
    val followersVis: String = "everyone",
    val followingVis: String = "everyone",
    val hideSearch: Boolean = false,
    val cover: String = "",
    val playerTag: String = "",
    val lastSeen: Long = 0,
    val online: Boolean = false,
    val hideLastSeen: Boolean = false,
    val createdAt: Long = 0,
    val nameColor: String = "",
    val badgeColor: String = "",
    val badgeShape: String = "",
    val emojiStatus: String = "",
    val accent: String = "",
    val avatarFrame: String = "",
    val pinnedPostId: String = "",
    val weeklyAwardUntil: Long = 0,

    val ratingCount: Int = 0,
    val ratingSum: Int = 0,
    val ratingHigh: Int = 0,
    val bannedUntil: Long = 0,
    val banReason: String = "",
    val scamConfirmed: Boolean = false,
    val deleted: Boolean = false,
    val mutedUntil: Long = 0,
    val ghost: Boolean = false,
    val lastBoostAt: Long = 0,
    val isPrivate: Boolean = false,
    val gender: String = "",
    val perms: List<String> = emptyList(),
    val awards: List<String> = emptyList(),
    val nameFx: String = "",
    val roleTag: String = "",
    val postGlow: Boolean = false
) {

    fun isModRole(): Boolean = role == "mod"

    fun mutedNow(): Boolean = mutedUntil > System.currentTimeMillis()

    // Deleted accounts always show a fixed label; otherwise the name, then the handle, then a
    // fixed placeholder is used, skipping blank values.
    fun display(): String {
        if (deleted) return "حساب محذوف"
        return name.ifBlank { handle.ifBlank { "لاعب" } }
    }

    // Reports online only if last-seen is not hidden, the online flag is set and last-seen falls
    // within ONLINE_WINDOW_MS of now.
    fun onlineNow(): Boolean =
        !hideLastSeen && online && lastSeen > System.currentTimeMillis() - ONLINE_WINDOW_MS
    fun verifiedNow(): Boolean =
        verified && verifiedUntil > System.currentTimeMillis()
    // Either a permanent flag or a ban end time still in the future counts as banned.
    fun bannedNow(): Boolean =
        banned || bannedUntil > System.currentTimeMillis()
    // Converting to Double first keeps the fraction, so a sum of 9 over 2 ratings gives 4.5; zero
    // ratings return 0.0 instead of dividing by zero.
    fun avgRating(): Double =
        if (ratingCount == 0) 0.0 else ratingSum.toDouble() / ratingCount
    // The high-rating share is checked by cross-multiplying integers: 3 high ratings out of 4 with
    // a 70 percent minimum gives 300 >= 280, which passes. A createdAt of 0 always fails.
    fun trusted(c: AppConfig): Boolean = !scamConfirmed && !deleted &&
        ratingCount >= c.trustMinCount &&
        avgRating() >= c.trustMinAvg &&
        ratingHigh * 100 >= c.trustMinHighPct * ratingCount &&
        createdAt > 0 && System.currentTimeMillis() - createdAt >= c.trustMinDays * DAY

    fun isOwnerRole(): Boolean = role == "owner"

    fun showsBadge(): Boolean = verifiedNow() || isOwnerRole()

    // Owners keep any style; verified users lose "x_"-prefixed ones; everyone else gets none.
    private fun ok(v: String): String =
        if (isOwnerRole()) v else if (verifiedNow()) (if (v.startsWith("x_")) "" else v) else ""

    fun styleName(): String = ok(nameColor)
    fun styleBadge(): String = ok(badgeColor)
    fun styleEmoji(): String = if (verifiedNow() || isOwnerRole()) emojiStatus else ""
    fun styleAccent(): String = ok(accent)
    fun styleFrame(): String = ok(avatarFrame)
    // Verified users also lose the "crown" shape.
    fun styleShape(): String =
        if (isOwnerRole()) badgeShape
        else if (!verifiedNow()) ""
        else if (badgeShape == "crown" || badgeShape.startsWith("x_")) "" else badgeShape

    // The ghost flag has effect only while the user is verified or an owner.
    fun ghostNow(): Boolean = ghost && (verifiedNow() || isOwnerRole())
}
