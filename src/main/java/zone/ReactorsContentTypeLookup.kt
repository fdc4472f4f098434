/*
 * Turns an index into the content type of the item at that index; indexes outside items throw.
 */
package zone

private class ReactorsContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
