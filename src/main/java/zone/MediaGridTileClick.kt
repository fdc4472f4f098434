/*
 * Click action that stores its fixed index i into viewAt.
 */
package zone

import androidx.compose.runtime.MutableState

private class MediaGridTileClick(
    private val i: Int,
    private val viewAt: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() { viewAt.value = i }
}
