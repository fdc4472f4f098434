/*
 * A function that ignores its argument and always returns null.
 */
package zone

internal object NullItemKey : (Any?) -> Void? {
    override fun invoke(p1: Any?): Void? = null
}
