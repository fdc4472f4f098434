/*
 * Turns a per-item content-type function into a lookup by list index.
 */
package zone

private class ItemContentTypeLookup(private val contentType: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int) = contentType(items[index])
}
