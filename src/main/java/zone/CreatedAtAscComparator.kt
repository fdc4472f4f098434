/*
 * Orders posts by createdAt, oldest first; compareValues puts nulls first.
 */
package zone

class CreatedAtAscComparator : Comparator<Post> {
    override fun compare(a: Post, b: Post): Int = compareValues(a.createdAt, b.createdAt)
}
