/*
 * Puts the greater pinned value first, so true comes before false.
 */
package zone

class PinnedFirstComparator : Comparator<Post> {
    override fun compare(a: Post, b: Post): Int = compareValues(b.pinned, a.pinned)
}
