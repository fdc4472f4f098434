/*
 * Key function that ignores its argument and always returns null.
 */
package zone

object BoardItemsNullKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
