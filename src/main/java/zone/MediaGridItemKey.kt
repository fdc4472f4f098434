/*
 * Maps a grid index to a key from both that index and its file.
 */
package zone

class MediaGridItemKey(
    private val key: (Int, FbFile) -> Any,
    private val items: List<FbFile>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(index, items[index])
}
