/*
 * Renders one clickable row of a lazy group list, picked by index from the list given at
 * construction. The row shows a rank medal for the index, the group avatar and the name cut to one
 * line. It ends with the member count and a translated label, and tapping the row opens that
 * group's route.
 */
package zone

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

class GroupItemContent(private val items: List<Group>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Throws IndexOutOfBoundsException when i is not below items.size.
        val g = (this.items).get(i)
        // Clip comes before clickable so the touch ripple stays inside the rounded corners.
        // Padding comes last so the clickable area includes it.
        Row(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).clickable { Nav.go(Route.Group(g.id)) }.padding(10.dp),
            Arrangement.Start,
            Alignment.CenterVertically
        ) {
            Medal(i)
            Spacer(Modifier.width(10.dp))
            GroupAvatar(g, 46)
            Spacer(Modifier.width(10.dp))
            // Weight 1 gives the name only the width left over, so the member count stays visible
            // at the right.
            Text(
                g.name,
                Modifier.weight(1.0f),
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Text(
                "${g.memberCount} " + tr("g_members"),
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
}
