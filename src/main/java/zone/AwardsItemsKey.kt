package zone

// Maps a lazy list index to the key of the award at that position.
class AwardsItemsKey(
    private val key: (Award) -> Any,
    private val items: List<Award>,
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException if index falls outside the items list.
     */
    override operator fun invoke(index: Int): Any = key(items[index])
}
