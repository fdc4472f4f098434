/*
 * Wraps one message and the pick callback in a no-argument click handler.
 */
package zone

@Suppress("NAME_SHADOWING")
internal class MessagePickAction (
    private val onPick: (Message) -> Unit,
    private val m: Message
) : () -> Unit {
    override fun invoke() {
        onPick(m)
    }
}
