/*
 * Shows the user's saved posts with a text filter and lets each one be filed into a named folder.
 * Posts and the folder map come from ZoneStore flows collected as Compose state, so the screen
 * recomposes when either changes. Tapping save on a card stores that post's id in folderTarget,
 * which opens the folder dialog. Confirming the dialog closes it and then runs saveFolderAction in
 * a coroutine.
 */
package zone

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

@Composable
fun SavedScreen(onOpenProfile: (String) -> Unit, onOpenPost: (String) -> Unit) {
    val context = LocalContext.current
    // This scope is tied to this screen's composition, so a save launched from the dialog is
    // cancelled if the screen leaves composition first.
    val scope = rememberCoroutineScope()
    val savedPosts by ZoneStore.savedPosts.collectAsState()
    // Keyed by post id, since the dialog reads savedFolders[postId] to prefill the current folder
    // of that post.
    val savedFolders by ZoneStore.savedFolders.collectAsState()
    var search by remember { mutableStateOf("") }
    // Null hides the folder dialog; a non-null value is the id of the post being filed.
    var folderTarget by remember { mutableStateOf<String?>(null) }

    // Folder picker for a saved post: pick an existing folder or type a new one.
    folderTarget?.let { postId ->
        var newFolder by remember(postId) { mutableStateOf(savedFolders[postId].orEmpty()) }
        // The confirm button copies newFolder before clearing folderTarget, because clearing it
        // removes the dialog and the state remembered inside it.
        AlertDialog(
            onDismissRequest = { folderTarget = null },
            title = { Text(tr("move_to_folder")) },
            text = {
                Column {
                    // Built from the folders of every saved post, with blanks dropped. Duplicates
                    // are removed case-sensitively, so folders "Work", "work" and "" give the list
                    // ["Work", "work"].
                    val names = savedFolders.values.filter { it.isNotBlank() }.distinct().sorted()
                    // The leading "" entry is the no-folder choice. It only appears when at least
                    // one named folder exists.
                    if (names.isNotEmpty()) ChipRow(listOf("" to tr("no_folder")) + names.map { it to it }, newFolder) { newFolder = it }
                    // Folder names are capped at 30 characters.
                    OutlinedTextField(
                        newFolder,
                        { newFolder = it.take(30) },
                        Modifier.fillMaxWidth().padding(top = 8.dp),
                        placeholder = { Text(tr("folder_hint")) },
                        singleLine = true,
                    )
                }
            },
            confirmButton = {
                Button(onClick = {
                    val folder = newFolder
                    folderTarget = null
                    scope.launch { saveFolderAction(postId, folder, context) }
                }) { Text(tr("save")) }
            },
            dismissButton = {
                TextButton(onClick = { folderTarget = null }) { Text(tr("cancel")) }
            },
        )
    }

    // A search of only spaces counts as blank and shows every post. Otherwise the match ignores
    // case, so "Cat" matches "my cat".
    val visibleSaved = if (search.isBlank()) savedPosts else savedPosts.filter { it.text.contains(search, ignoreCase = true) }
    PaperSheet(Modifier.padding(horizontal = 16.dp)) {
        Column {
            OutlinedTextField(
                value = search, onValueChange = { search = it },
                placeholder = { Text(tr("filter_saved")) },
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), singleLine = true,
            )
            LazyColumn {
                // Rows are keyed by post id, so each card keeps its own state when filtering
                // changes which rows are shown.
                items(visibleSaved, key = { it.id }) { post ->
                    PostCard(
                        post,
                        onSave = { folderTarget = post.id },
                        onOpenProfile = { onOpenProfile(post.author.id) },
                        onOpenPost = { onOpenPost(post.id) },
                    )
                    HorizontalDivider(color = InkBorder)
                }
            }
        }
    }
}
