/*
 * Maps a lazy-list index to the content type of the item at that index.
 */
package zone

class AdminMembersContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * The index must lie within items, or the list lookup throws.
     */
    override fun invoke(it: Int): Any? = contentType(items[it])
}
