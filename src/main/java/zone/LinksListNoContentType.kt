/*
 * Content-type function that ignores its argument and always returns null.
 */
package zone

// Default content type for link items: none.
object LinksListNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
