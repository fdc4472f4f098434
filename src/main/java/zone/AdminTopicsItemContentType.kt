package zone

internal class AdminTopicsItemContentType(
    private val items: List<Topic>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Still indexed so an index outside items throws as for keys.
        items[index]
        // Topic rows share a single (null) content type.
        return null
    }
}
