/*
 * Renders one saved post as a lazy-list row. The post card sits above a clickable label that names
 * the post's folder. Config and the folder map are read through State delegates, so a change to
 * either recomposes the row. Clicking the label writes the post's id into movingState, and this
 * code changes nothing else.
 */
package zone

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.SavedPostItem(
    items: List<Post>, index: Int,
    cfgState: State<AppConfig>, foldersState: State<Map<String, String>>,
    movingState: MutableState<String?>,
) {
    // Index must lie within items, or this line throws.
    val post = items[index]
    val cfg by cfgState; val folders by foldersState
    Column {
        PostCard(post, cfg)
        // A post that is missing from folders, or mapped to a blank name such as " ", shows
        // tr("no_folder"). The outer padding stays outside the clipped click area, and the inner
        // 4dp padding lies inside it.
        Text("📁 ${(folders[post.id] ?: "").ifBlank { tr("no_folder") }} · ${tr("move_to_folder")}",
            modifier = Modifier.padding(start = 20.dp, bottom = 6.dp).clip(MaterialTheme.shapes.small)
                .clickable { movingState.value = post.id }.padding(4.dp),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.primary)
    }
}
