package zone

/**
 * Adapts a key function taking index and item to index-only form; get throws on an out-of-range
 * index.
 */
class LeaderItemKey(private val key: (Int, Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(p1: Int): Any = key(p1, items[p1])
}
