/*
 * Key function that ignores its argument and returns null for every item.
 */
package zone

internal object GroupListNullKey : (Any?) -> Nothing? { override fun invoke(i: Any?) = null }
