package zone

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun ColumnScope.ThemePickerSheetContent(current: String, onSelect: (ChatTheme) -> Unit) {
    Text(
        tr("chat_theme"),
        fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge,
        modifier = Modifier.padding(horizontal = 20.dp)
    )
    Text(
        tr("chat_theme_hint"),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp)
    )
    // Above 560dp of content the grid scrolls instead of growing the sheet.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        contentPadding = PaddingValues(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        modifier = Modifier.fillMaxWidth().heightIn(max = 560.dp)
    ) {
        // Items are keyed by id, so ids in CHAT_THEMES must be unique, or the lazy grid throws on
        // a repeated key.
        items(CHAT_THEMES, key = { it.id }) { t ->
            val sel = t.id == current
            // Clip comes before background so the fill takes the rounded shape. The border is
            // drawn over the fill, and it is the only selection cue because the ripple is turned
            // off. Clickable comes before the 6dp padding, so the padding is tappable too.
            Column(
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp))
                    .background(bgBrush(t))
                    .then(
                        if (sel) Modifier.border(2.dp, Color(0xFF6366F1), RoundedCornerShape(16.dp))
                        else Modifier
                    )
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) { onSelect(t) }
                    .padding(6.dp)
            ) {
                // Preview of the theme's incoming and outgoing bubbles
                Column(
                    modifier = Modifier.fillMaxWidth()
                        .aspectRatio(ratio = 260f / 300f, matchHeightConstraintsFirst = false),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    Row(Modifier.padding(horizontal = 10.dp)) {
                        // The flat bottom-left corner marks an incoming bubble, which stretches
                        // across the row.
                        Box(
                            Modifier.weight(1f)
                                .clip(RoundedCornerShape(10.dp, 10.dp, 10.dp, 3.dp))
                                .background(peerBubbleColor(t)).padding(horizontal = 8.dp, vertical = 6.dp)
                        ) { Text("Hey!", color = t.peerText, style = MaterialTheme.typography.labelMedium) }
                    }
                    Row(Modifier.padding(horizontal = 10.dp)) {
                        // The spacer pushes the outgoing bubble right. Its flat bottom-right
                        // corner mirrors the peer bubble.
                        Spacer(Modifier.weight(1f))
                        // Without a gradient end colour, only the solid mineBubble fill shows.
                        Box(
                            Modifier
                                .clip(RoundedCornerShape(10.dp, 10.dp, 3.dp, 10.dp))
                                .background(t.mineBubble)
                                .then(if (t.bubbleGradientEnd != null) Modifier.background(Brush.linearGradient(listOf(t.mineBubble, t.bubbleGradientEnd))) else Modifier)
                                .padding(horizontal = 8.dp, vertical = 6.dp)
                        ) { Text("Hi 👋", color = t.mineText, style = MaterialTheme.typography.labelMedium) }
                    }
                }
            }
        }
    }
    // Keeps the last row clear of the navigation bar, plus 12dp.
    Spacer(Modifier.navigationBarsPadding().height(12.dp))
}
