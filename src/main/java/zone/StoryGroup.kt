/*
 * Groups one author's stories under that author's uid, name and avatar.
 */
package zone

data class StoryGroup(
    val uid: String,
    val authorName: String, val authorAvatar: String,
    val stories: List<Story>
)
