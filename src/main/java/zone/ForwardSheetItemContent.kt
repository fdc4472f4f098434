/*
 * Renders one thread row in the forward sheet and forwards the message to that thread when its
 * button is pressed. Item reads the thread at index i, loads the other user's profile in the
 * background, and uses the thread's own name and avatar until the profile arrives. The shared sent
 * map, keyed by thread id, keeps each row's button state across recompositions. A click stores
 * false, then the coroutine in scope calls Repo.forwardMessage and stores true on success or
 * removes the entry on failure, so the row can be tried again.
 */
package zone

import android.content.Context
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// One row of the forward sheet: a chat thread with a button to forward the message to it
class ForwardSheetItemContent(
    private val threads: List<Thread>,
    private val sent:    SnapshotStateMap<String, Boolean>,
    private val scope:   CoroutineScope,
    private val msg:     Message,
    private val ctx:     Context
) {
    @Composable
    fun LazyItemScope.Item(i: Int) {
        val t  = threads[i]
        // produceState restarts when otherUid changes, and th stays null until Repo.author
        // returns, so the fallbacks below apply meanwhile.
        val th = produceState<Profile?>(null, t.otherUid) { value = Repo.author(t.otherUid) }.value
        // null = not sent, false = sending, true = sent
        val st = sent[t.id]
        Row(Modifier.fillMaxWidth().padding(vertical = 7.dp), verticalAlignment = Alignment.CenterVertically) {
            // A blank profile avatar counts as missing, so the thread's avatar is used instead.
            Avatar(t.otherName, th?.avatar?.takeIf { it.isNotBlank() } ?: t.otherAvatar, 46.dp)
            Spacer(Modifier.width(12.dp))
            Text(t.shownName(th?.display() ?: t.otherName), Modifier.weight(1f), fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            when {
                // Once sent, the button does nothing, so this row won't forward again while its
                // entry stays true.
                st == true -> OutlinedButton(onClick = {}) { Text("✓ " + tr("sent"), fontWeight = FontWeight.SemiBold) }
                else -> Button(onClick = {
                    sent[t.id] = false
                    scope.launch {
                        runCatching { Repo.forwardMessage(t, msg) }
                            .onSuccess { sent[t.id] = true }
                            .onFailure { sent.remove(t.id); toast(ctx, it.errMsg()) }
                    }
                }, enabled = st == null) {
                    // The button is enabled only when st is null, so taps while sending are
                    // ignored, and the spinner replaces the label meanwhile.
                    if (st == false) CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
                    else Text(tr("send"))
                }
            }
        }
    }
}
