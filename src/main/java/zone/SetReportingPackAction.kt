/*
 * Callback that stores its pack in the shared reporting state, replacing any earlier value.
 */
package zone

import androidx.compose.runtime.MutableState

class SetReportingPackAction(
    private val pack: StickerPack,
    private val reporting: MutableState<StickerPack?>,
) : () -> Unit {

    override fun invoke() {
        reporting.value = pack
    }
}
