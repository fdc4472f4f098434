/*
 * Maps a list index to the content type of that thread.
 */
package zone

internal class ThreadContentTypeLambda(
    private val contentType: (Thread) -> Any?,
    val items: List<Thread>,
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
