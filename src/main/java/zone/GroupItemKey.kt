/*
 * Maps a list index to its item's key by applying key to items[index].
 */
package zone


class GroupItemKey(private val items: List<Any?>, private val key: (Any?) -> Any) : Function1<Int, Any> {
    override fun invoke(index: Int) = key(items[index])
}
