/*
 * Suspending wrapper passing the enabled flag unchanged to Official.setAutoFollow.
 */
package zone

suspend fun setAutoFollowAction(enabled: Boolean) {
    Official.setAutoFollow(enabled)
}
