/*
 * Key function returning null for any node passed in.
 */
package zone

internal object ProfileListNullKey : (Any?) -> Nothing? { override fun invoke(node: Any?) = null }
