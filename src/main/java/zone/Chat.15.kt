/*
 * Builds the body of a chat-theme picker inside a Column: a title, a hint line, a two-column grid
 * with one cell per entry of CHAT_THEMES, and a bottom spacer. The current theme id and the
 * selection callback are passed unchanged to each grid cell.
 */
package zone

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The ColumnScope receiver means callers must invoke this inside a Column, which stacks the texts,
 * grid and spacer vertically.
 */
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
    // The 560dp cap bounds the grid so it scrolls within itself instead of growing the sheet; with
    // two fixed columns, six themes fill three rows.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        contentPadding = PaddingValues(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        modifier = Modifier.fillMaxWidth().heightIn(max = 560.dp)
    ) {
        // Cells are keyed by theme id, and LazyVerticalGrid rejects duplicate keys, so every theme
        // id must be unique.
        items(CHAT_THEMES.size, { CHAT_THEMES[it].id }, contentType = ThemePickerContentType(ThemePickerNullKey, CHAT_THEMES)) {
            ThemePickerItem(CHAT_THEMES, current, onSelect)(this, it)
        }
    }
    // Padding is applied before height, so the spacer's total height is the navigation-bar inset
    // plus 12dp, which keeps the last row clear of the system bar.
    Spacer(Modifier.navigationBarsPadding().height(12.dp))
}
