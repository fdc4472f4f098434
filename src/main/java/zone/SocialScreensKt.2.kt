/*
 * Renders one state of a hashtag feed from a single nullable post list, passing each post the
 * current app configuration read from a Compose State.
 */
package zone

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tag
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Content of the hashtag feed: a loading box while posts are null, an empty state
// when there are none, otherwise the list of posts keyed by their id.
@Composable
fun BoxScope.HashtagContent(posts: List<Post>?, config: State<AppConfig>) {
    // The null branch must come first: it smart-casts posts to non-null for the isEmpty and list
    // branches below.
    when {
        posts == null -> LoadingBox()
        // The empty column still scrolls vertically, so the empty state stays reachable if it is
        // taller than the box.
        posts.isEmpty() ->
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) { EmptyState(Icons.Filled.Tag, tr("no_posts")) }
        else -> LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 20.dp),
        ) {
            // Keys must be unique per post, because a LazyColumn rejects duplicate keys.
            items(posts, key = { it.id }) { post -> PostCard(post, config.value) }
        }
    }
}
