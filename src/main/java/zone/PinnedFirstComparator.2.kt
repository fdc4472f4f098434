/*
 * Orders posts by base, and only when base ties does it put pinned posts before unpinned ones.
 */
package zone

class PinnedFirstComparator(
    private val base: Comparator<Post>
) : Comparator<Post> {
    override fun compare(a: Post, b: Post): Int {
        val cmp = base.compare(a, b)
        if (cmp != 0) return cmp
        return compareValues(b.pinned, a.pinned)
    }
}
