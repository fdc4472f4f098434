/*
 * Renders a chat album as a 250dp-wide grid of at most four image tiles in rows of two, and opens
 * a shared post only once its state has loaded. Tapping a tile passes that tile's position in the
 * list to onOpen, a long press on any tile calls onLong, and with more than four images the fourth
 * tile gets an overlay counting the rest.
 */
package zone

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The result is null until the shared post has loaded, and in that case openSharedPost does
 * nothing.
 */
private fun loadedSharedPost(state: State<Post?>): Post? = state.value

private fun readFlag(state: MutableState<Boolean>): Boolean { return state.value }

private fun setFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * Opening the post depends on loadedSharedPost giving a non-null result for this state.
 */
internal fun openSharedPost(nav: ChatNav, postId: String, state: State<Post?>) { if (loadedSharedPost(state) != null) nav.openPost(postId) }

@Composable
internal fun AlbumGrid(images: List<String>, onLong: () -> Unit, onOpen: (Int) -> Unit) {
    // Only the first four urls get tiles, while the overlay still counts the full list.
    val shown = images.take(4)
    Column(Modifier.width(250.dp).clip(RoundedCornerShape(16.dp)), verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.Start) {
        // With 3 images the chunks are [0,1] and [2]. The lone third tile takes the whole row at
        // weight 1, and aspect 2 keeps its height close to that of the half-width square tiles
        // above it.
        shown.chunked(2).forEachIndexed { row, line ->
            Row(horizontalArrangement = Arrangement.spacedBy(2.dp), verticalAlignment = Alignment.Top) {
                // The index rebuilds the tile's position in images from its row and column. For
                // example, row 1 and column 1 give 3, the tile that carries the overflow overlay.
                line.forEachIndexed { col, url ->
                    val index = row * 2 + col
                    Box(
                        Modifier
                            .weight(1f)
                            .aspectRatio(if (shown.size == 3 && index == 2) 2f else 1f)
                            .combinedClickable(onClick = { onOpen(index) }, onLongClick = onLong),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        NetImage(url, Modifier.fillMaxSize(), ContentScale.Crop, true)
                        // Dim the last tile and show how many images are not shown
                        if (index == 3 && images.size > 4) Box(Modifier.fillMaxSize().background(Color(0x88000000)), contentAlignment = Alignment.Center) { Text("+${images.size - 4}", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold) }
                    }
                }
            }
        }
    }
}
