/*
 * Maps a list index to that profile's key by applying key.
 */
package zone

internal class ProfileKeyLambda(
    private val key: (Profile) -> Any,
    val items: List<Profile>,
) : (Int) -> Any {
    override fun invoke(p1: Int): Any = key(items[p1])
}
