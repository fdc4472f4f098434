/*
 * Key function that ignores its argument and always returns null.
 */
package zone

object PinnedListItemNoKey : (Any?) -> Nothing? {
    override fun invoke(p: Any?): Nothing? {
        return null
    }
}
