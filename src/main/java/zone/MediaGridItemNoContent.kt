package zone

// Content type for each grid item: none is given.
class MediaGridItemNoContent(val items: List<Message>) : (Int) -> Any? {
    /**
     * Indexing still throws for an out-of-range position before null is returned.
     */
    override fun invoke(p1: Int): Any? {
        val item = items[p1]
        return null
    }
}
