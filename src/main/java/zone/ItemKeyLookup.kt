/*
 * Maps a list index to its item's key through the supplied key function.
 */
package zone

private class ItemKeyLookup(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
