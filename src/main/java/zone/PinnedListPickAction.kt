/*
 * Zero-argument callback that passes its stored message m to onPick.
 */
package zone

internal class PinnedListPickAction(val onPick: (Message) -> Unit, val m: Message) :
    () -> Unit {
    override fun invoke() {
        onPick(m)
    }
}
