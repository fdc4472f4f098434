/*
 * Key function that returns null for every item it gets.
 */
package zone

internal object StickerStoreItemKeyNull : (Any?) -> Nothing? {
  override fun invoke(item: Any?): Nothing? = null
}
