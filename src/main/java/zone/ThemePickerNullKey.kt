package zone

/** LazyVerticalGrid default lambda — returns null for every item. */
object ThemePickerNullKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument, so every item gets the same null result.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
