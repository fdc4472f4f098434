package zone

/** Default content type for `LazyColumn` items: always `null`. */
object AdminVerifsItemsNullKey : (Any?) -> Any? {
    /**
     * The return type Nothing? still satisfies the Any? result of the function type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
