/*
 * Renders one theme picker grid tile for the item at a given index: a preview of the theme drawn
 * over its background, with a caption below. The border marks the theme whose id equals current,
 * and tapping the tile passes that theme to onPick.
 */
package zone

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** 主题网格的 item 渲染器。会捕获当前主题 id 和选中回调。 */
class ThemePickerItem(
    private val items: List<Any?>,
    private val current: String,
    private val onPick: (ChatTheme) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, i: Int) {
        // Every entry of items must be a ChatTheme; any other value, including null, makes this
        // cast throw.
        val theme = items[i] as ChatTheme
        // The current theme gets a 3 dp border in its own accent, other tiles a 1 dp
        // outlineVariant one, using the clip's 18 dp shape so the stroke follows the rounded
        // corners.
        Column(
            Modifier
                .clip(RoundedCornerShape(18.dp))
                .border(
                    if (theme.id == current) 3.dp else 1.dp,
                    if (theme.id == current) theme.accent else MaterialTheme.colorScheme.outlineVariant,
                    RoundedCornerShape(18.dp)
                )
                .clickable { onPick(theme) }) {
            // Fixed 120 dp preview area: the theme background is drawn first and the sample bars
            // are layered over it.
            Box(Modifier.fillMaxWidth().height(120.dp)) {
                ChatBackground(theme, Modifier, false)
                Column(Modifier.fillMaxSize().padding(10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Box(Modifier.width(80.dp).height(20.dp).clip(RoundedCornerShape(10.dp)).background(theme.other))
                    // Only this bar is end-aligned and filled with mineBrush; the bars above and
                    // below it use other.
                    Box(
                        Modifier.align(Alignment.End).width(90.dp).height(20.dp).clip(RoundedCornerShape(10.dp))
                            .background(theme.mineBrush)
                    )
                    Box(Modifier.width(60.dp).height(20.dp).clip(RoundedCornerShape(10.dp)).background(theme.other))
                }
            }
            // The caption joins the theme's emoji and name on a surface-coloured strip.
            Text(
                theme.emoji + " " + theme.name(),
                Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface).padding(10.dp),
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        }
    }
}
