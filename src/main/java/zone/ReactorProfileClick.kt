/*
 * Click handler that dismisses first, then navigates to the reactor's profile by uid.
 */
package zone

private class ReactorProfileClick(
    private val onDismiss: () -> Unit,
    private val reactor: Repo.Reactor,
) : () -> Unit {
    override fun invoke() {
        onDismiss()
        Nav.go(Route.Profile(reactor.uid))
    }
}
