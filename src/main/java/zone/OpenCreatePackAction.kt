/*
 * Callback that navigates to Route.CreateStickerPack for its pack's id.
 */
package zone

class OpenCreatePackAction(
    private val pack: StickerPack,
) : () -> Unit {

    override fun invoke() {
        Nav.go(Route.CreateStickerPack(pack.id))
    }
}
