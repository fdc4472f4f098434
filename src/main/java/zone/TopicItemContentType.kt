/*
 * Maps a list index to the content type of the post there.
 */
package zone

internal class TopicItemContentType(
    private val contentType: (Post) -> Any?,
    private val items: List<Post>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
