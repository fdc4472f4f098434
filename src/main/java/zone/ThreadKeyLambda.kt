/*
 * Maps a list index to that thread's key by applying key.
 */
package zone

internal class ThreadKeyLambda(
    private val key: (Thread) -> Any,
    val items: List<Thread>,
) : (Int) -> Any {
    override fun invoke(p1: Int): Any = key(items[p1])
}
