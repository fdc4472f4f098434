/*
 * Key function that returns null for every item it is given.
 */
package zone

object FeedNullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
