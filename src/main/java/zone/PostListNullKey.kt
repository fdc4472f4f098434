/*
 * Key function that returns null for whatever item it receives.
 */
package zone

internal object PostListNullKey : (Any?) -> Nothing? { override fun invoke(item: Any?): Nothing? = null }
