/*
 * Orders posts newest first by swapping compareValues arguments, so nulls sort last.
 */
package zone

class CreatedAtDescComparator : Comparator<Post> {
    override fun compare(a: Post, b: Post): Int = compareValues(b.createdAt, a.createdAt)
}
