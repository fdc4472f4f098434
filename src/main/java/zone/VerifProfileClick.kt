/*
 * Click handler that navigates to the profile route for the request's uid.
 */
package zone

internal class VerifProfileClick(private val req: VerifReq) : () -> Unit {
    override fun invoke() {
        Nav.go(Route.Profile(req.uid))
    }
}
