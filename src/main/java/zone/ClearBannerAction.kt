/*
 * Suspending wrapper that forwards to Official.clearBanner with no arguments of its own.
 */
package zone

suspend fun clearBannerAction() {
    Official.clearBanner()
}
