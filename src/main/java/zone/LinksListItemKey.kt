/*
 * Maps a list index to a key by applying key to that item.
 */
package zone

class LinksListItemKey(
    private val key: (Pair<Message, String>) -> Any,
    private val items: List<Pair<Message, String>>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
