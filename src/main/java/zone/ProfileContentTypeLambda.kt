/*
 * Maps a list index to the content type of that profile.
 */
package zone

internal class ProfileContentTypeLambda(
    private val contentType: (Profile) -> Any?,
    val items: List<Profile>,
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
