/*
 * Wraps a per-item content-type function so callers can look it up by list index.
 */
package zone

private class FriendRequestItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
