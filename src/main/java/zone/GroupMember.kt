/*
 * Holds one member's entry in a group, with role and mute checks derived from the stored fields.
 */
package zone

data class GroupMember(
    val uid: String = "",
    val name: String = "",
    val avatar: String = "",
    val role: String = "member",
    val at: Long = 0,
    val answer: String = "",
    val mutedUntil: Long = 0,
) {
    val isAdmin get() = role == "owner" || role == "admin"
    /**
     * Every admin, owners included, also counts as a moderator.
     */
    val isMod get() = isAdmin || role == "moderator"
    /**
     * Reads the clock on each call, so a mute ends once mutedUntil passes; the default zero means
     * not muted.
     */
    fun mutedNow() = mutedUntil > System.currentTimeMillis()
}
