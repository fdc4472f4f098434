/*
 * Maps a list index to the content type of that post.
 */
package zone

internal class AccountContentType(private val contentType: Function1<Post, Any?>, private val items: List<Post>) : Function1<Int, Any?> {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
