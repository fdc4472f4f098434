/*
 * Maps a list index to the key of the post there.
 */
package zone

internal class TopicItemKey(
    private val key: (Post) -> Any,
    private val items: List<Post>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
