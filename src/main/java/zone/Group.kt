/*
 * Holds one group's profile as an immutable value; every property has a default, so a no-argument
 * instance exists, with privacy "public", category "general" and numbers at zero.
 */
package zone

data class Group(
    val id: String = "",
    val name: String = "",
    val desc: String = "",
    val avatar: String = "",
    val cover: String = "",
    val privacy: String = "public",
    val category: String = "general",
    val neighborhoodTag: String = "",
    val handle: String = "",
    val ownerUid: String = "",
    val memberCount: Int = 0,
    val createdAt: Long = 0,
    val rules: String = "",
    val color: String = "",
    val question: String = "",
    val welcome: String = "",
    val pinnedPostId: String = "",
    val badges: Map<String, String> = emptyMap(),
)
