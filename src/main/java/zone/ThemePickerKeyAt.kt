package zone

/** LazyVerticalGrid item-key lambda — maps an index to [key] of the item at that index. */
class ThemePickerKeyAt(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException from the list lookup.
     */
    override fun invoke(i: Int): Any? = key(items[i])
}
