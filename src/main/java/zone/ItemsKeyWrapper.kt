/*
 * Maps an index into items to that thread's key.
 */
package zone

class ItemsKeyWrapper(
    private val key: (Thread) -> Any,
    private val items: List<Thread>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
