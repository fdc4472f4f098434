package zone

/**
 * Maps every item to null, whatever the item is.
 */
private object StickerStoreItemKeyNull : (Any?) -> Nothing? {
  override fun invoke(item: Any?): Nothing? = null
}
