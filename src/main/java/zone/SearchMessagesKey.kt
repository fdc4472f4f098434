/*
 * Turns a lazy list index into a Long key from that message.
 */
package zone

@Suppress("NAME_SHADOWING")
internal class SearchMessagesKey (
    private val key: (Message) -> Long,
    private val items: List<Message>
) : (Int) -> Long {
    override fun invoke(index: Int) = key(items[index])
}
