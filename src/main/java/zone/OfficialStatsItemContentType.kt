/*
 * Maps a lazy list index to the content type of its post.
 */
package zone

internal class OfficialStatsItemContentType(
    private val contentType: (Post) -> Any?,
    private val items: List<Post>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
