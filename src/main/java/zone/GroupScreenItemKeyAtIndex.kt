/*
 * A private lookup by index that applies key to the item at that position.
 */
package zone

private class GroupScreenItemKeyAtIndex(private val key: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
