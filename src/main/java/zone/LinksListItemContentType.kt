/*
 * Maps a list index to a content type by applying contentType to that item.
 */
package zone

class LinksListItemContentType(
    private val contentType: (Pair<Message, String>) -> Any?,
    private val items: List<Pair<Message, String>>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
