/*
 * Builds a lazy-list item key by passing the index and its topic to key.
 */
package zone

internal class AdminTopicsItemKey(
    private val key: (Int, Topic) -> Any,
    private val items: List<Topic>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
