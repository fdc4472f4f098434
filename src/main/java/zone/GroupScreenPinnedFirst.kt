/*
 * Sorts the pinned post before every other post, and all other posts compare as equal.
 */
package zone

internal class GroupScreenPinnedFirst(private val group: Group) : Comparator<Post> {
    override fun compare(a: Post, b: Post) = compareValues(b.id == group.pinnedPostId, a.id == group.pinnedPostId)
}
