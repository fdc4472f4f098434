package zone

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

@Composable
fun HashtagScreen(tag: String) {
    val config by Repo.config.collectAsState()
    var clicks by remember { mutableIntStateOf(0) }
    
    // Changing tag or clicks cancels the running collection and starts a new one; the previous
    // list stays shown until the new flow emits.
    val posts = produceState<List<Post>?>(null, tag, clicks) {
        Repo.feedByHashtag(tag).collect { value = it }
    }

    Column(Modifier.fillMaxSize()) {
        TopBar("#$tag", Nav::back)
        val list = posts.value
        // Refresh only bumps clicks, which restarts the producer above.
        Refreshable(onRefresh = { clicks++ }) {
            when {
                // Null means nothing emitted yet, unlike an empty result.
                list == null -> CenterLabel("Loading…")
                list.isEmpty() -> CenterLabel("No posts yet")
                else -> {
                    // A local copy lets the delegated config smart-cast to non-null.
                    val c = config
                    if (c == null) CenterLabel("Loading…")
                    else LazyColumn { items(list, key = { it.id }) { p -> PostCard(p, c, false, onMutate = {}, threadHost = false) } }
                }
            }
        }
    }
}
