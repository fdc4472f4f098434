/*
 * Orders posts from the highest selector value down; a null value sorts last.
 */
package zone

class SelectorDescComparator(
    private val selector: (Post) -> Comparable<*>?
) : Comparator<Post> {
    override fun compare(a: Post, b: Post): Int = compareValues(selector(b), selector(a))
}
