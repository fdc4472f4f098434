/*
 * Adapts an item-based content-type function to index lookups by calling contentType(items[idx]).
 */
package zone

internal class GroupListContentType(private val contentType: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? { override fun invoke(idx: Int) = contentType(items[idx]) }
