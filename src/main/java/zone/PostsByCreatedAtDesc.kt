/*
 * Orders posts newest first by swapping the operands in the createdAt comparison.
 */
package zone

internal class PostsByCreatedAtDesc : Comparator<Post> {
    override fun compare(a: Post, b: Post) = b.createdAt.compareTo(a.createdAt)
}
