/*
 * Key function that returns null for any item, so no item supplies a key.
 */
package zone

object GroupsScreenNoKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
