/*
 * Holds one post's content, author details, counters, poll options and trade fields as an
 * immutable value; every property has a default, so it can be built with no arguments, and changes
 * are made through the generated copy.
 */
package zone

/**
 * Equality and hashing cover every property, so two posts sharing an id but differing in likes or
 * views are not equal.
 */
data class Post(
    val id: String = "",
    val uid: String = "",
    val authorName: String = "",
    val authorAvatar: String = "",
    val authorVerified: Boolean = false,
    val text: String = "",
    val images: List<String> = emptyList(),
    val topic: String = "general",
    val likes: Int = 0,
    val comments: Int = 0,
    val createdAt: Long = 0L,
    val edited: Boolean = false,
    val likedByMe: Boolean = false,
    val pinned: Boolean = false,
    val reports: Int = 0,
    val solved: Boolean = false,
    val poll: List<String> = emptyList(),
    val groupId: String = "",
    val tradeHave: String = "",
    val tradeWant: String = "",
    val tradeStatus: String = "",
    val tradeWith: String = "",
    val tradeWithName: String = "",
    val views: Int = 0,
    val boostedAt: Long = 0L,
    val aud: String = "public",
    val kind: String = ""
)
