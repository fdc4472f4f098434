package zone

// Opens the profile of the user who performed the logged action.
internal class ModLogOpenUid(private val item: ModLogItem) : () -> Unit {
    /**
     * Navigates to the profile of item.uid, the acting user.
     */
    override operator fun invoke() { Nav.go(Route.Profile(item.uid)) }
}
