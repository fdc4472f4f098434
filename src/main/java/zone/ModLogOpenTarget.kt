package zone

// Opens the profile of the user the logged action was applied to.
internal class ModLogOpenTarget(private val item: ModLogItem) : () -> Unit {
    /**
     * Navigates to the profile of item.target, not the acting user.
     */
    override operator fun invoke() { Nav.go(Route.Profile(item.target)) }
}
