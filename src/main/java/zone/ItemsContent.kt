/*
 * Renders one list row per thread, showing an avatar, a display name and a button that sends a
 * post to that thread. Each thread's send status is kept in the shared sent map under the thread
 * id. A missing entry means idle, false means a send is in flight and true means sent. The click
 * handler writes this map and the row reads it on recomposition, so the button shows the current
 * status.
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ItemsContent(
    private val items: List<Thread>,
    private val sent: SnapshotStateMap<String, Boolean>,
    private val scope: CoroutineScope,
    private val post: Post,
    private val ctx: Context,
    private val note: MutableState<String>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val t: Thread = items[index]
        // Starts as null and loads through Repo.author; because otherUid is the key, the load
        // restarts if this row is reused for another user.
        val profile: Profile? = produceState<Profile?>(null, t.otherUid) { value = Repo.author(t.otherUid) }.value
        // null: not sent yet, false: sending, true: sent
        val state: Boolean? = sent[t.id]
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 7.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            val avatar: String? = profile?.avatar
            // Uses the loaded profile's avatar, or the thread's stored avatar while the profile is
            // loading or when that avatar is blank.
            Avatar(t.otherName, if (avatar.isNullOrBlank()) t.otherAvatar else avatar, 46.dp)
            Spacer(modifier = Modifier.width(12.dp))
            // The weight lets the name take the leftover width, so the button keeps its size and
            // long names are cut off with an ellipsis.
            Text(
                text = t.shownName(profile?.display() ?: t.otherName),
                modifier = Modifier.weight(1.0F),
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // Once sent, a disabled outlined button stays in place, and there is no way to send
            // again.
            if (state == true) {
                OutlinedButton(
                    onClick = { },
                    enabled = false
                ) {
                    Text(tr("sent"))
                }
            } else {
                Button(
                    onClick = {
                        sent[t.id] = false
                        scope.launch {
                            // The note text is read when the coroutine runs, and runCatching turns
                            // any thrown error into a failed result.
                            val result = runCatching { Repo.sendPostTo(t, post.id, note.value) }
                            if (result.isSuccess)
                                sent[t.id] = true
                            result.exceptionOrNull()?.let { error ->
                                sent.remove(t.id)
                                toast(ctx, errMsg(error))
                            }
                        }
                    },
                    enabled = state == null
                ) {
                    // While the send is in flight, a small spinner replaces the label.
                    if (state == false) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            strokeWidth = 2.dp
                        )
                    } else {
                        Text(tr("send"))
                    }
                }
            }
        }
    }
}
