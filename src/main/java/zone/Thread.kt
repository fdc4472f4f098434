package zone

/**
 * A chat thread as the signed-in user sees it. Repo.threadFrom fills the other member's fields and
 * this user's entries of the per-user maps (nick, cleared, mute) and the other member's (typing,
 * read). Every field has a default, so the class can be created with no arguments.
 */
data class Thread(
    val id: String = "",
    val otherUid: String = "",
    val otherName: String = "",
    val otherAvatar: String = "",
    val myNick: String = "",              // "" = no nickname
    val lastSender: String = "",          // "" = no message yet
    val lastAt: Long = 0L,
    val status: String = "",              // "pending" (message request), "accepted", "declined"
    val requester: String = "",           // uid of the member who opened the request
    val theme: String = "",
    val quick: String = "",               // quick-reaction code, e.g. "1f44d"
    val disappearing: Long = 0L,          // seconds, 0 = off
    val pinned: List<String> = emptyList(),   // pinned message ids, last = newest
    val myCleared: Long = 0L,             // messages at or before this time are hidden for me
    val myMuteUntil: Long = 0L,           // -1 = muted with no end
    val otherTypingAt: Long = 0L,
    val otherLastRead: Long = 0L,
    val myUnread: Long = 0L               // messages the other member sent since I last read
) {
    /** My nickname for the chat wins; then the given name; then the stored name of the other member. */
    fun shownName(fallback: String): String = myNick.ifBlank { fallback.ifBlank { otherName } }

    /** A pending request that the other member opened, so [me] has not accepted it yet. */
    fun isIncomingRequest(me: String?): Boolean =
        status == "pending" && requester.isNotBlank() && requester != me
}
