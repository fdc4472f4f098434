/*
 * Turns a lazy list index into a key from that message.
 */
package zone

@Suppress("NAME_SHADOWING")
internal class SearchMessagesKey (
    private val key: (Message) -> Any,
    private val items: List<Message>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
