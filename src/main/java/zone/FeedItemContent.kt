/*
 * Draws the post at a list index as a PostCard followed by a SectionGap, reading the current
 * config from cfgState at each recomposition. The LaunchedEffect is keyed on the post id, so
 * postEffect runs once per id and restarts only if that index later holds another post.
 */
package zone

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

class FeedItemContent(
    private val items: List<Post>,
    private val cfgState: State<AppConfig>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val post = items[index]
        LaunchedEffect(post.id) { postEffect(post) }
        Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            PostCard(post, cfgState.value)
            SectionGap()
        }
    }
}
