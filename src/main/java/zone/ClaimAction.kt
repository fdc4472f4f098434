/*
 * Suspending wrapper that forwards straight to Official.claim, so it needs a coroutine caller.
 */
package zone

suspend fun claimAction() {
    Official.claim()
}
