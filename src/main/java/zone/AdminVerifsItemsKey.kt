package zone

/** Maps an item index to the key of the item at that position. */
class AdminVerifsItemsKey(
    private val key: (VerifReq) -> Any,
    private val items: List<VerifReq>,
) : (Int) -> Any {
    /**
     * The index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
