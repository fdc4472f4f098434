/*
 * Gives every message the same null content type, so all rows share one type.
 */
package zone

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER")
internal object SearchMessagesContentType : (Message) -> Void? {
    override fun invoke(m: Message): Void? = null
}
