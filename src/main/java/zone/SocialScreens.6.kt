/*
 * Builds a screen for picking someone to start a chat with. The typed query lives in q, and a
 * producer keyed on it fills searchResults: contacts when the query is blank, search matches
 * otherwise. The list shows those profiles minus the signed-in user, and tapping a row navigates
 * to a chat route for that profile's uid.
 */
package zone

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

@Composable
fun NewMessageScreen() {
    var q by remember { mutableStateOf("") }
    // produceState: recomputes when q changes
    val searchResults by produceState<List<Profile>?>(initialValue = null, q) {
        // A query made only of spaces counts as blank, so it shows contacts rather than searching.
        if (q.isNotBlank()) {
            // Each change to q cancels the running producer, so this pause skips searching while
            // keystrokes arrive less than 300 ms apart.
            delay(300)
            // Every emission from the search flow replaces the whole list rather than adding to
            // it.
            Repo.searchPeople(q).collect { list -> value = list }
        } else {
            // If loading contacts throws, the screen shows an empty list instead of failing.
            val contacts = runCatching { Repo.myContacts() }.getOrElse { emptyList() }
            value = contacts
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .imePadding()
    ) {
        TopBar(tr("new_message"), Nav::back)
        OutlinedTextField(
            value = q,
            onValueChange = { q = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            placeholder = { Text(tr("search")) },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            shape = CircleShape,
            singleLine = true
        )

        // searchResults is null until the producer first sets a value, and that state renders as
        // an empty list.
        LazyColumn(contentPadding = PaddingValues(8.dp)) {
            // Hide the current user from the results
            val list = (searchResults ?: emptyList()).filter { it.uid != Repo.uid }
            // Rows are keyed by uid so each row stays tied to the same profile as the results
            // change.
            items(list.size, key = { idx -> list[idx].uid }) { idx ->
                val p = list[idx]
                ListItem(
                    headlineContent = { Text(p.display()) },
                    supportingContent = { Text(if (p.handle.isBlank()) tr("no_username") else "@" + p.handle) },
                    leadingContent = { Avatar(p.display(), p.avatar, 40.dp) },
                    modifier = Modifier.clickable { Nav.go(Route.Chat(p.uid)) }
                )
                Divider()
            }
        }
    }
}
