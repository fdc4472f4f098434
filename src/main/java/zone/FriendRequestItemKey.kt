/*
 * Adapts a per-item key function so it takes a list index instead.
 */
package zone

internal class FriendRequestItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
