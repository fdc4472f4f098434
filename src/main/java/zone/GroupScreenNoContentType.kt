/*
 * Maps any list item to a null content type, whatever the item is.
 */
package zone

object GroupScreenNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
