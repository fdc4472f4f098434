package zone

// Maps a list index to the content type computed for the item at that index
class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? { override fun invoke(i: Int) = contentType(items[i]) }
