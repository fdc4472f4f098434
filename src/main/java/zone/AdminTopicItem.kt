/*
 * Renders one admin topic as a card row: its emoji and name, then visibility, move-up, move-down
 * and delete buttons. Each handler receives the caller-owned MutableState it acts on (editing,
 * config or deleting), so changes flow back through that state. The row's topic comes from items
 * by index, but the move bounds check config.value.topics, so both lists must agree by position.
 */
package zone

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class AdminTopicItem(
    private val items: List<Topic>,
    private val editing: MutableState<Topic?>,
    private val config: MutableState<AppConfig>,
    private val deleting: MutableState<Topic?>,
) {
    @Composable
    fun Content(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Throws if index is outside items, so the lazy list must pass only indices within items.
        val t = items[index]
        OutlinedCard(
            modifier = Modifier
                .fillMaxWidth(),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .padding(14.dp, 6.dp, 4.dp, 6.dp)
            ) {
                // An emoji that is blank, including one of only whitespace, falls back to the pin
                // glyph.
                Text(
                    text = (t.emoji.ifBlank {
                        "📌"
                    }),
                    style = MaterialTheme.typography.titleLarge,
                )
                Spacer(Modifier.width(12.dp))
                // remember keyed on t rebuilds the click handler only when the topic changes, so
                // recomposition reuses it otherwise.
                Text(
                    modifier = Modifier
                        .weight(1f)
                        .clickable(onClick = remember(t) { EditTopicAction(t, editing) }),
                    text = (t.name()),
                    fontWeight = FontWeight.Bold,
                )
                IconButton(
                    onClick = remember(t) { ToggleTopicVisibility(config, t) },
                    content = { TopicVisibilityIcon(t)() },
                )
                // These handlers are keyed on index, so they are rebuilt when the row's position
                // changes. The first row disables move-up.
                IconButton(
                    onClick = remember(index) { MoveTopicUp(config, index) },
                    enabled = index > 0,
                    content = AdminLabels.getMoveUpIcon(),
                )
                // With 3 topics, index 2 gives 2 < 2, which is false, so the last row cannot move
                // down.
                IconButton(
                    onClick = remember(index) { MoveTopicDown(config, index) },
                    enabled = index < config.value.topics.size - 1,
                    content = AdminLabels.getMoveDownIcon(),
                )
                IconButton(
                    onClick = remember(t) { DeleteTopicAction(t, deleting) },
                    content = AdminLabels.getDeleteIcon(),
                )
            }
        }
    }
}
