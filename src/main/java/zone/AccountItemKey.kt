/*
 * Maps a list index to the key of that post.
 */
package zone

internal class AccountItemKey(private val key: Function1<Post, Any?>, private val items: List<Post>) : Function1<Int, Any?> {
    override fun invoke(i: Int): Any? = key(items[i])
}
