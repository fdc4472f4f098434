/*
 * Maps a list position to the key computed from that message.
 */
package zone

class PinnedListItemKey(val key: (Any?) -> Any, val items: List<Message>) :
    (Int) -> Any {
    override fun invoke(p: Int): Any {
        return key(items[p])
    }
}
