/*
 * Adapts a per-item key function into a lookup by list index.
 */
package zone

private class ItemKeyAt(private val key: (Any) -> Any?, private val items: List<Any>) : (Int) -> Any? { override fun invoke(i: Int) = key(items[i]) }
