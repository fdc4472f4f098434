package zone

/** Maps an item index to the content type of the item at that position. */
class AdminVerifsItemsContentType(
    private val contentType: (VerifReq) -> Any?,
    private val items: List<VerifReq>,
) : (Int) -> Any? {
    /**
     * The index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
