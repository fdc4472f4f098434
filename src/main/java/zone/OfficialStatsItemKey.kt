/*
 * Maps a lazy list index to the key of its post.
 */
package zone

internal class OfficialStatsItemKey(
    private val key: (Post) -> Any,
    private val items: List<Post>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
