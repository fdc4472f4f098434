/*
 * Supplies the key for position i by passing items[i] to key.
 */
package zone

internal class ProfileListKey(private val key: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? { override fun invoke(i: Int) = key(items[i]) }
