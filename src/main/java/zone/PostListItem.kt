/*
 * Composes a PostCard for items[index], reading cfg.value during composition so the card
 * recomposes whenever the config state changes.
 */
package zone

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class PostListItem(private val items: List<Post>, private val cfg: State<AppConfig>) { @Composable fun invoke(scope: LazyItemScope, index: Int) { val post = items[index]; val config = cfg.value; PostCard(post, config) } }
