/*
 * Callback that stores its pack in the shared deleting state, replacing any earlier value.
 */
package zone

import androidx.compose.runtime.MutableState

class SetDeletingPackAction(
    private val pack: StickerPack,
    private val deleting: MutableState<StickerPack?>,
) : () -> Unit {

    override fun invoke() {
        deleting.value = pack
    }
}
