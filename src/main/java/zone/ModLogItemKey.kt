/*
 * Maps a list index to the key the supplied function returns for that item.
 */
package zone

internal class ModLogItemKey(
    private val key: (ModLogItem) -> Any,
    private val items: List<ModLogItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
