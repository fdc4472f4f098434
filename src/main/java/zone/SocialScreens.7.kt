/*
 * Shows the user's saved posts, lets them filter the list by folder, and offers a dialog for
 * moving a post into a folder. The saved feed streams into posts through produceState, which
 * starts at null so a loading box shows until the first emission arrives. Folder assignments come
 * from Repo.savedFolders as a map from post id to folder name. Putting a post id into
 * folderSheetId opens the dialog, and each row receives that state.
 */
package zone

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

@Composable
fun SavedScreen() {
    val config = Repo.config.collectAsState()
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val posts by produceState<List<Post>?>(null) { Repo.savedFeed().collect { value = it } }
    val foldersState = Repo.savedFolders.collectAsState()
    val savedFolders by foldersState
    var selectedFolder by remember { mutableStateOf("*") } // "*" = all
    val folderSheetId = remember { mutableStateOf<String?>(null) }

    folderSheetId.value?.let { postId ->
        var text by remember(postId) { mutableStateOf(savedFolders[postId] ?: "") }
        AlertDialog(
            onDismissRequest = { folderSheetId.value = null },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        // The name is trimmed before saving; the save runs on the screen's
                        // coroutine scope.
                        saveToFolder(postId, text.trim(), context)
                    }
                    folderSheetId.value = null
                }) { Text(tr("save")) }
            },
            dismissButton = { TextButton(onClick = { folderSheetId.value = null }) { Text(tr("cancel")) } },
            title = { Text(tr("move_to_folder")) },
            text = { OutlinedTextField(value = text, onValueChange = { text = it }, singleLine = true, label = { Text(tr("new_folder_hint")) }) }
        )
    }

    Column(modifier = Modifier.fillMaxSize()) {
        TopBar(tr("saved_items"), onBack = Nav::back)
        // Blank names are dropped, duplicates merged and the rest sorted, so each distinct folder
        // gets one chip.
        val folders = savedFolders.values.filter { it.isNotBlank() }.distinct().sorted()
        // If the selected folder no longer exists, for example "Trips" when folders are
        // ["Recipes"], the view falls back to "*" while selectedFolder keeps its old value.
        val activeFolder = if (selectedFolder in folders) selectedFolder else "*"
        if (folders.isNotEmpty()) {
            val opts = listOf("*" to tr("all")) + folders.map { it to "📁 $it" }
            ChipRow(opts, activeFolder, Modifier.padding(horizontal = 12.dp, vertical = 4.dp)) { selectedFolder = it }
        }
        val filtered = run {
            // A null list stays null to mean still loading; a post with no folder entry counts as
            // "" and matches no named folder.
            val list = posts
            if (list == null) null
            else if (activeFolder == "*") list
            else list.filter { (savedFolders[it.id] ?: "") == activeFolder }
        }
        when {
            filtered == null -> LoadingBox()
            filtered.isEmpty() -> EmptyState(Icons.Filled.BookmarkBorder, tr("no_saved"))
            else -> LazyColumn(contentPadding = PaddingValues(bottom = 20.dp)) {
                items(filtered.size, key = { filtered[it].id }) { i ->
                    SavedPostItem(filtered, i, config, foldersState, folderSheetId)
                }
            }
        }
    }
}
