package zone

/**
 * Pairs with ProfileItemKey and reads the same items list by position.
 */
class ProfileItemContentType(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        // The item is read only for its index check; all items share one content type.
        items[p1]
        return null
    }
}
