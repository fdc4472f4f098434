package zone

// Default content type for lazy list items: always null.
internal object BlockedNullItemKey : Function1<Any?, Nothing?> {
    /**
     * The argument is ignored, so every blocked row shares one content type.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
