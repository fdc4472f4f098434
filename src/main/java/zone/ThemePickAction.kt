package zone

/** The grid-cell tap action for one theme: calls [onPick] with that theme's id. */
class ThemePickAction(private val onPick: (String) -> Unit, private val theme: ChatTheme) : () -> Unit {
    /**
     * invoke delegates to pick, so both calls run the same tap action.
     */
    override fun invoke() { pick() }
    fun pick() { onPick(theme.id) }
}
