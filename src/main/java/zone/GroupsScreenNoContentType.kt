/*
 * Returns null as the content type for every item passed in.
 */
package zone

object GroupsScreenNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
