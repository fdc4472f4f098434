/*
 * Maps a list index to the content type of the item stored at that index.
 */
package zone


class GroupItemContentType(private val items: List<Any?>, private val contentType: (Any?) -> Any?) : Function1<Int, Any?> {
    override fun invoke(index: Int) = contentType(items[index])
}
