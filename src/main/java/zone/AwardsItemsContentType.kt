package zone

// Maps a lazy list index to the content type of the award at that position.
class AwardsItemsContentType(
    private val contentType: (Award) -> Any?,
    private val items: List<Award>,
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException if index falls outside the items list.
     */
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
