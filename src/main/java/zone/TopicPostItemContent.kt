/*
 * Draws the post at an index as a PostCard. It reads the config state while composing, so a config
 * change recomposes it.
 */
package zone

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class TopicPostItemContent(
    private val items: List<Post>,
    private val cfgState: androidx.compose.runtime.State<AppConfig>
) {

    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val post = items[index]
        PostCard(post, cfgState.value)
    }
}
