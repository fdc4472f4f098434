/*
 * Maps a list index to the content type that the supplied function gives that item.
 */
package zone

internal class ModLogItemContentType(
    private val contentType: (ModLogItem) -> Any?,
    private val items: List<ModLogItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
