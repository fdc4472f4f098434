/*
 * Shows the posts for one hashtag under a top bar, and reloads the feed when the tag changes or
 * the user pulls to refresh.
 */
package zone

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HashtagScreen(tag: String) {
    val config = Repo.config.collectAsState()
    // Counts pull-to-refresh gestures, and each increment acts only as a restart signal.
    var clicks by remember { mutableIntStateOf(0) }
    
    // Starts as null until the flow emits. Because tag and clicks are keys, a change to either
    // cancels the running collection and starts a new one.
    val posts = produceState<List<Post>?>(null, tag, clicks) {
        Repo.feedByHashtag(tag).collect { value = it }
    }

    Column(Modifier.fillMaxSize()) {
        TopBar("#$tag", Nav::back)
        PullToRefreshBox(isRefreshing = false, onRefresh = { clicks++ }) {
            HashtagContent(posts.value, config)
        }
    }
}
