/*
 * Each invoke call looks up the message at the index in the held list and sends clicks to onPick
 * with that message; every entry shares the other party's name and the date formatter.
 */
package zone

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import java.text.SimpleDateFormat
import java.util.Date

// One row of the message search results: sender, time and a two-line preview, followed by a divider.
class SearchMessagesItemContent(private val items: List<Message>,private val onPick: (Message) -> Unit,private val otherName: String,private val fmt: SimpleDateFormat) {
  @Composable
  operator fun invoke(it: LazyItemScope, index: Int) {
    // An index outside items makes get throw.
    val m: Message = items.get(index)
    val f: Modifier = Modifier.fillMaxWidth()
    // Keyed on onPick and m, so the same click lambda survives recomposition until either of them
    // changes.
    val onAnswer: () -> Unit = remember(onPick, m) { { onPick(m) } }
    Column(f.clickable(onClick = onAnswer).padding(horizontal = 20.dp, vertical = 10.dp)) {
      Row(Modifier) {
        var name: String
        // Only messages whose uid equals Repo.uid get the tr("you") label.
        if (m.uid == Repo.uid) {
          name = tr("you")
        } else {
          name = otherName
        }
        // Weight 1 gives the name whatever width the time leaves, so a long name shortens to one
        // ellipsized line and the time stays at the end.
        Text(name, Modifier.weight(1.0f), fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 1)
        val time: String = fmt.format(Date(m.createdAt))
        Text(time, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
      }
      Text(m.text, color = MaterialTheme.colorScheme.onSurfaceVariant, overflow = TextOverflow.Ellipsis, maxLines = 2)
    }
    // The 20 dp start inset lines the divider up with the padded text above.
    HorizontalDivider(Modifier.padding(start = 20.dp), color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f))
  }
}
