/*
 * Maps a list position to the content type computed from that message.
 */
package zone

class PinnedListItemContentType(
    val contentType: (Any?) -> Any,
    val items: List<Message>
) : (Int) -> Any {
    override fun invoke(p: Int): Any {
        return contentType(items[p])
    }
}
