/*
 * Stateless singleton click handler that navigates to the sticker store.
 */
package zone

internal object AdminReportStickerStoreClick : () -> Unit {
    override fun invoke() {
        Nav.go(Route.StickerStore)
    }
}
