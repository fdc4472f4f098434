/*
 * Suspending wrapper that forwards straight to Official.unpin, so it needs a coroutine caller.
 */
package zone

suspend fun unpinAction() {
    Official.unpin()
}
