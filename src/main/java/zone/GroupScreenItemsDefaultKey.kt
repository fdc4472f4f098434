/*
 * A key function that returns null for any item it is given.
 */
package zone

private object GroupScreenItemsDefaultKey : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
