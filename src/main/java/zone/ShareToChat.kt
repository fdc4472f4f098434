/*
 * Two bottom sheets list the user's chat threads so a post or a direct message can be sent to one,
 * and a helper shares post text outside the app. Each sheet collects Repo.myThreads() into a
 * nullable list, where null means the first emission has not arrived. It drops threads that have a
 * blank lastSender, that are incoming requests for the current uid, or whose status is "declined",
 * then narrows the rest by the search text. The remembered `sent` map, and for posts the message
 * state, are passed into the row content, so rows share them across recompositions.
 */
package zone

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Sheet that sends a post to one of your chat threads, or shares it outside the app. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SendToChatSheet(post: Post, onDismiss: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Starting from null lets the sheet show a loading box until the flow emits; collection runs
    // only while the sheet is in composition.
    val threads by produceState<List<Thread>?>(null) {
        Repo.myThreads().collect { value = it }
    }
    var query by remember { mutableStateOf("") }
    // The MutableState object itself is kept, not only a delegate, because it is handed to the row
    // content below; the delegate on the next line is for local reads and writes.
    val messageState = remember { mutableStateOf("") }
    var message by messageState
    // Being remembered, this map survives recompositions but starts empty each time the sheet
    // enters composition again.
    val sent = remember { mutableStateMapOf<String, Boolean>() }
    val myUid = Repo.uid
    // Example: a thread with lastSender "" is hidden even if its status is active, and so is any
    // thread whose isIncomingRequest(myUid) is true.
    val active = (threads ?: emptyList()).filter { it.lastSender.isNotBlank() && !it.isIncomingRequest(myUid) && it.status != "declined" }
    // Blankness is tested on the raw query, but matching uses the trimmed text, so "  ann "
    // matches an otherName of "Joanna" without regard to case.
    val list = active.filter { query.isBlank() || it.otherName.contains(query.trim(), ignoreCase = true) || it.myNick.contains(query.trim(), ignoreCase = true) }
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        // The sheet takes 85% of the height; the weighted Box below fills what the fields and
        // share row leave, so only the list scrolls.
        Column(Modifier.fillMaxWidth().fillMaxHeight(0.85f).padding(horizontal = 16.dp)) {
            Text(tr("send_to_chat"), fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleLarge)
            Spacer(Modifier.height(10.dp))
            OutlinedTextField(query, { query = it }, modifier = Modifier.fillMaxWidth(),
                placeholder = { Text(tr("search")) }, leadingIcon = { Icon(Icons.Filled.Search, null) },
                singleLine = true, shape = RoundedCornerShape(50))
            Spacer(Modifier.height(6.dp))
            // The note sent along with the post is capped at 500 characters.
            OutlinedTextField(message, { if (it.length <= 500) message = it }, modifier = Modifier.fillMaxWidth(),
                placeholder = { Text(tr("write_message")) }, singleLine = false, maxLines = 2, shape = RoundedCornerShape(16.dp))
            // Edits beyond the cap are rejected whole, so a paste that would overflow leaves the
            // message unchanged instead of cutting it.
            Spacer(Modifier.height(6.dp))
            Box(Modifier.weight(1f)) {
                // Loading is checked first, because `list` is also empty while threads is null and
                // the empty text must not show during loading.
                when {
                    threads == null -> LoadingBox()
                    list.isEmpty() -> Text(tr("no_messages"), color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.align(Alignment.Center))
                    else -> LazyColumn {
                        // The row count is list.size and the lambda gets the row index, which the
                        // row content resolves against the same list.
                        items(list.size, ItemsKeyWrapper({ it.id }, list), contentType = ItemsContentTypeWrapper(ItemsNullContentType, list)) {
                            ItemsContent(list, sent, scope, post, ctx, messageState)(this, it)
                        }
                    }
                }
            }
            // Shares the post outside the app.
            Row(
                Modifier.fillMaxWidth().padding(vertical = 10.dp)
                    .clip(RoundedCornerShape(14.dp)).background(MaterialTheme.colorScheme.surfaceContainerHigh)
                    .clickable { onDismiss(); sharePost(ctx, post) }.padding(14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A circular primary badge holds a white share icon; clicking anywhere on the row
                // dismisses the sheet before the chooser opens.
                Box(
                    Modifier.size(36.dp).clip(CircleShape)
                        .background(MaterialTheme.colorScheme.primary), contentAlignment = Alignment.Center
                ) { Icon(Icons.Filled.Share, null, Modifier.size(18.dp), tint = Color.White) }
                Spacer(Modifier.width(12.dp)); Text(tr("share_outside"), fontWeight = FontWeight.SemiBold)
            }
            // Pads the bottom so the share row stays above the system navigation bar.
            Spacer(Modifier.navigationBarsPadding())
        }
    }
}

/** Forward a DM to another of your threads. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ForwardSheet(m: Message, exclude: String = "", onDismiss: () -> Unit) {
    // Works like SendToChatSheet but has no note field, removes the thread whose id equals
    // `exclude`, and uses 80% of the height.
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val threads by produceState<List<Thread>?>(null) {
        Repo.myThreads().collect { value = it }
    }
    var query by remember { mutableStateOf("") }
    val sent = remember { mutableStateMapOf<String, Boolean>() }
    val myUid = Repo.uid
    val active = (threads ?: emptyList()).filter { it.id != exclude && it.lastSender.isNotBlank() && !it.isIncomingRequest(myUid) && it.status != "declined" }
    val list = active.filter { query.isBlank() || it.otherName.contains(query.trim(), ignoreCase = true) || it.myNick.contains(query.trim(), ignoreCase = true) }
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Column(Modifier.fillMaxWidth().fillMaxHeight(0.80f).padding(horizontal = 16.dp)) {
            Text(tr("forward_to"), fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleLarge)
            Spacer(Modifier.height(10.dp))
            OutlinedTextField(query, { query = it }, modifier = Modifier.fillMaxWidth(),
                placeholder = { Text(tr("search")) }, leadingIcon = { Icon(Icons.Filled.Search, null) },
                singleLine = true, shape = RoundedCornerShape(50))
            Spacer(Modifier.height(6.dp))
            Box(Modifier.weight(1f)) {
                when {
                    threads == null -> LoadingBox()
                    list.isEmpty() -> Text(tr("no_messages"), color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.align(Alignment.Center))
                    else -> LazyColumn {
                        items(list.size, ItemsKeyWrapper({ it.id }, list), contentType = ItemsContentTypeWrapper(ItemsNullContentType, list)) {
                            // `with` makes the ForwardSheetItemContent instance the receiver, so
                            // Item is called as its member with the row index.
                            with(ForwardSheetItemContent(list, sent, scope, m, ctx)) { Item(it) }
                        }
                    }
                }
            }
            Spacer(Modifier.navigationBarsPadding())
        }
    }
}

/** Shares the post's text outside the app through the system chooser. */
fun sharePost(ctx: Context, post: Post) {
    // runCatching discards any failure to start the chooser, such as no app handling the intent.
    // FLAG_ACTIVITY_NEW_TASK lets the call work when ctx is not an Activity. The chooser title is
    // null.
    runCatching { ctx.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, post.text), null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
}
