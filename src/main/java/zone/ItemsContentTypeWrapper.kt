/*
 * Maps an index into items to that thread's content type.
 */
package zone

class ItemsContentTypeWrapper(
    private val contentType: (Thread) -> Any?,
    private val items: List<Thread>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
