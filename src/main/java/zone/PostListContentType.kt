/*
 * Looks up items[index] and returns whatever contentType yields for that item.
 */
package zone

internal class PostListContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
