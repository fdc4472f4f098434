/*
 * Shows a dialog that mutes a chat thread for 1, 8 or 24 hours or with no end. Tapping an option
 * closes the dialog, turns the chosen duration into an absolute end time, and passes it to
 * muteThreadUntil in a coroutine.
 */
package zone

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch

// MARK: ═══════════════════════════════════════════════════════════════════════
// MARK: Mute dialog
// MARK: 1, 8, 24 saat veya süresiz seçenekleri.

@Composable
internal fun MuteDialog(
    thread: Thread,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Each pair is a translation key and a duration in milliseconds, so 8h gives 8*60*60*1000 =
    // 28,800,000; -1 marks a mute with no end.
    val opts = listOf(
        "mute_1h" to 1 * 60 * 60 * 1000L,
        "mute_8h" to 8 * 60 * 60 * 1000L,
        "mute_24h" to 24 * 60 * 60 * 1000L,
        "mute_forever" to -1L, // süresiz
    )
    // The confirm slot only dismisses; choosing happens by tapping a row.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text(tr("cancel")) } },
        title = { Text(tr("mute_title")) },
        text = {
            Column {
                Text(tr("mute_hint"), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.height(8.dp))
                opts.forEach { (key, ms) ->
                    Text(
                        tr(key),
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .clickable {
                                onDismiss()
                                // The end time is the current time plus the duration, so 1h at
                                // 1,000,000 gives 4,600,000. Negative -1 is passed through
                                // unchanged rather than added to the clock.
                                val until = if (ms < 0) -1L else System.currentTimeMillis() + ms
                                // If onDismiss removes the dialog from composition, the remembered
                                // scope is cancelled, so NonCancellable keeps the mute call
                                // running to completion.
                                scope.launch(NonCancellable) { muteThreadUntil(thread, until, context) }
                            }
                            .padding(horizontal = 8.dp, vertical = 14.dp),
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
        },
    )
}
