package zone

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Card for one award in the awards list: badge, title, grant button and edit button.
fun awardsItemContent(
    items: List<Award>,
    granting: MutableState<Award?>,
    editing: MutableState<Award?>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val aw = items[index]
    val c = swatch(aw.color, NAME_SWATCHES + OWNER_NAME) ?: OWNER_NAME[1]
    OutlinedCard(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
            // Round badge painted with colour c, which is OWNER_NAME[1] when swatch finds nothing.
            Box(
                Modifier
                    .size(42.dp)
                    .clip(CircleShape)
                    .background(animatedBrush(c, 120f)),
                contentAlignment = Alignment.Center,
            ) { Text(aw.emoji, fontSize = 20.sp) }
            Spacer(Modifier.width(10.dp))
            // Weight 1f gives the title all spare width, so both buttons stay at the row's right
            // edge.
            Text(aw.title, Modifier.weight(1f), fontWeight = FontWeight.Bold)
            // Keyed on aw, so the click lambda is reused across recompositions and rebuilt when
            // the row's award changes, never setting a stale award.
            val grantClick = remember(aw) { { granting.value = aw } }
            TextButton(grantClick) { Text("Grant") }
            // Same keying as grantClick; writes this row's award into the shared editing state.
            val editClick = remember(aw) { { editing.value = aw } }
            IconButton(editClick) { Icon(Icons.Filled.Edit, "Edit") }
        }
    }
}
