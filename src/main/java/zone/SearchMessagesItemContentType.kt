package zone

// Maps an item index to the content type of the item at that index.
class SearchMessagesItemContentType(private val contentType: (Any) -> (Any)?,private val items: List<Any>) : Function1<Int,Any?> {
  override fun invoke(p1: Int): Any? {
    // An index outside items throws IndexOutOfBoundsException; a null type is passed through.
    return contentType(items[p1])
  }
}
