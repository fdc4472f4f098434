package zone

// Default item key for the forward sheet list: no key, so items are keyed by index
object NullItemKey : (Any?) -> Any? { override fun invoke(it: Any?): Any? = null }
