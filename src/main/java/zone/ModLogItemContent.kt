/*
 * Renders one log entry, picked by index from the list given to the constructor, as a full-width
 * outlined card in a lazy list. The top row holds the entry's clickable name and its relative
 * time. Below come the action label, the detail cut to two lines, and a target link. The detail
 * and the link appear only when their text is non-blank. Both click handlers are remembered per
 * entry, so they are rebuilt only when the entry changes.
 */
package zone

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

class ModLogItemContent(private val items: List<ModLogItem>) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        with(scope) {
            // The index must lie within the list's bounds, or List.get throws
            // IndexOutOfBoundsException.
            val log = items[index]
            OutlinedCard(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(10.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Keyed on the entry; the name opens the profile of the staff member who acted.
                        val onItemClick = remember(log) { ModLogOpenUid(log) }
                        // Weight 1f gives the name all the row width the time label leaves, which
                        // pushes the time to the row's end.
                        Text(log.name, Modifier.weight(1f).clickable(onClick = onItemClick), fontWeight = FontWeight.Bold)
                        Text(timeAgo(log.at), color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.labelSmall)
                    }
                    Text(
                        actionLabel(log.action),
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // An empty or whitespace-only detail skips this Text, so no blank line takes
                    // space in the card.
                    if (log.detail.isNotBlank()) {
                        Text(
                            log.detail,
                            style = MaterialTheme.typography.bodySmall,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    if (log.target.isNotBlank()) {
                        // The link shows whenever target is non-blank and opens that account.
                        val onTargetClick = remember(log) { ModLogOpenTarget(log) }
                        // The link text comes from t2, given an Arabic and an English string.
                        // Because clickable comes before the padding, the 4dp top gap is part of
                        // the tap area.
                        Text(
                            t2("فتح الحساب المعني ←", "Open target →"),
                            Modifier.clickable(onClick = onTargetClick).padding(top = 4.dp),
                            color = MaterialTheme.colorScheme.secondary,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }
            }
        }
    }
}
