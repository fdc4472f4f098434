/*
 * A no-argument callback that navigates to the profile of the rating's rater.
 */
package zone

internal class OpenRaterProfile(private val rating: Rating) : () -> Unit {
    override fun invoke() {
        Nav.go(Route.Profile(rating.raterUid))
    }
}
