/*
 * Click handler that opens the profile of the report's target.
 */
package zone

internal class AdminReportProfileClick(private val r: Report) : () -> Unit {
    override fun invoke() {
        Nav.go(Route.Profile(r.targetId))
    }
}
