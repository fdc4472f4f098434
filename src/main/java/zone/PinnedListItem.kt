/*
 * Draws one row of a lazy list of messages: a 48dp image tile or pin placeholder, the sender's
 * name and formatted time, and a short preview. The instance is the item content function itself,
 * so the lazy list calls invoke with an index and the row reads that message from items. Tapping
 * the row passes the message to onPick through a remembered MessagePickAction, which keeps the
 * same handler object across recompositions while onPick and the message stay equal.
 */
package zone

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date

/**
 * One instance serves every index, sharing the list, callback, peer name and date formatter across
 * all rows.
 */
@Suppress("NAME_SHADOWING")
internal class PinnedListItem (
    private val items: List<Message>,
    private val onPick: (Message) -> Unit,
    private val otherName: String,
    private val fmt: SimpleDateFormat
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes from the lazy list and must lie within items, or this lookup throws.
        val m = items[index]

        // clickable comes before padding, so the padded margin is tappable too.
        Row(
            Modifier
                .fillMaxWidth()
                .clickable(
                    onClick = remember(onPick, m) { MessagePickAction(onPick, m) }
                )
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Only the first image is shown; a message with no images gets a pin icon on the same
            // 48dp rounded tile, so rows stay aligned.
            if (m.getAllImages().isNotEmpty()) {
                NetImage(
                    m.getAllImages().first(),
                    Modifier
                        .size(48.dp)
                        .clip(RoundedCornerShape(10.dp)),
                    ContentScale.Crop,
                    true
                )
            } else {
                Box(
                    Modifier
                        .size(48.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(MaterialTheme.colorScheme.surfaceContainerHigh),
                    contentAlignment = Alignment.Center
                ) { Icon(Icons.Filled.PushPin, contentDescription = null) }
            }
            Spacer(Modifier.width(12.dp))
            // weight(1f) takes the width left after the tile and the 12dp spacer, so long text is
            // cut short rather than widening the row.
            Column(Modifier.weight(1f)) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // A message whose uid equals Repo.uid is labelled with the translated "you";
                    // every other message shows otherName.
                    val name = if (m.uid == Repo.uid) tr("you") else otherName
                    // Only the name gets weight, so the time keeps its full width and the name is
                    // ellipsized first.
                    Text(
                        name,
                        Modifier.weight(1f),
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    // Date reads createdAt as epoch milliseconds, and the pattern comes from fmt.
                    Text(
                        fmt.format(Date(m.createdAt)),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // The first match wins: a message with both text and images shows its text, and
                // one with no text, images, audio or sticker shows an empty line.
                val preview = when {
                    m.text.isNotBlank() -> m.text
                    m.getAllImages().isNotEmpty() -> "📷 ${tr("photo")}"
                    m.audio.isNotBlank() -> "🎤 ${tr("voice")}"
                    m.sticker.isNotBlank() -> "🙂 ${tr("sticker")}"
                    else -> ""
                }
                Text(
                    preview,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
            }
        }
    }
}
