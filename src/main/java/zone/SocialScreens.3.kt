package zone

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// One story item in the stories bar: the author's avatar in a gradient ring,
// and the author's name beneath it.
@Composable
private fun LazyItemScope.storiesBarItem(
    groups: List<StoryGroup>,
    seenIds: MutableState<Set<String>>,
    viewing: MutableState<Int?>,
    index: Int
) {
    // index must lie within groups; the same index is stored on click and used later to pick the
    // group being viewed.
    val group = groups[index]
    // A group's ring turns gray once the current user has viewed all of its stories.
    val ringColors = if (allSeen(group, seenIds.value))
        // Both stops are the same gray, so the ring draws flat while linearGradient still gets the
        // two colors it needs.
        listOf(Color.Gray.copy(alpha = .5f), Color.Gray.copy(alpha = .5f))
    else
        listOf(MaterialTheme.colorScheme.primary, MaterialTheme.colorScheme.secondary)

    Column(
        Modifier
            .width(72.dp)
            .clickable { viewing.value = index },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .size(66.dp)
                .clip(CircleShape)
                .background(brush = Brush.linearGradient(ringColors)),
            contentAlignment = Alignment.Center
        ) {
            // The 66dp box around a 60dp avatar leaves a 3dp ring on each side. The 2dp
            // background-colored border separates the ring from the picture.
            Avatar(
                name = group.authorName,
                imageUri = group.authorAvatar,
                size = 60.dp,
                modifier = Modifier.border(2.dp, MaterialTheme.colorScheme.background, CircleShape)
            )
        }
        Spacer(Modifier.height(4.dp))
        Text(
            text = group.authorName.ifBlank { "لاعب" },
            maxLines = 1,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
