/*
 * Maps a list index to the key of the item at that index, using the given key function.
 */
package zone

private class ReactorsKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
