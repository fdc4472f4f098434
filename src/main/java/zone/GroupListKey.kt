/*
 * Turns an item-based key function into an index-based one by calling key(items[idx]).
 */
package zone

internal class GroupListKey(private val key: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? { override fun invoke(idx: Int) = key(items[idx]) }
