/*
 * Shows the feed's horizontal stories row and opens a story viewer from it. StoriesBar collects
 * story groups from Repo into local state and keeps the index of the group being viewed. While
 * that index is non-null, StoryViewer is shown with the groups and that index, and dismissing it
 * sets the index back to null. The row starts with a create-story ring, then one item per group
 * whose ring color comes from allSeen checked against Prefs.seenStories. Tapping a group item
 * stores its index, which opens the viewer on the next composition.
 */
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
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// One story item in the stories bar: the author's avatar in a gradient ring,
// and the author's name beneath it.
@Composable
private fun LazyItemScope.storiesBarItem(
    groups: List<StoryGroup>,
    seenIds: MutableState<Set<String>>,
    viewing: MutableState<Int?>,
    index: Int
) {
    // The index always comes from items(groups.size), so it is within range of the same list.
    val group = groups[index]
    // A group's ring turns gray once the current user has viewed all of its stories.
    val ringColors = if (allSeen(group, seenIds.value))
        listOf(Color.Gray.copy(alpha = .5f), Color.Gray.copy(alpha = .5f))
    else
        listOf(MaterialTheme.colorScheme.primary, MaterialTheme.colorScheme.secondary)

    Column(
        Modifier
            .width(72.dp)
            .clickable { viewing.value = index },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The 66dp gradient circle behind a 60dp avatar leaves a 3dp ring on each side, and the
        // avatar's 2dp background-colored border draws a gap between ring and photo.
        Box(
            modifier = Modifier
                .size(66.dp)
                .clip(CircleShape)
                .background(brush = Brush.linearGradient(ringColors)),
            contentAlignment = Alignment.Center
        ) {
            Avatar(
                name = group.authorName,
                url = group.authorAvatar,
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

/** True once I have seen every story of the group: its ring turns gray. */
fun allSeen(group: StoryGroup, seen: Set<String>): Boolean = group.stories.all { it.id in seen }

/** The stories bar on the feed: my "your story" ring that adds one, then a ring per group (mine first). */
@Composable
fun StoriesBar() {
    // The state starts as an empty list, so the row first shows only the create ring, and
    // collection stops when this composable leaves the composition.
    val groups by produceState(emptyList<StoryGroup>()) { Repo.stories().collect(StoryGroupListCollector(this)) }
    val user by Repo.user.collectAsState()
    val me by Repo.myProfile.collectAsState()
    val viewing = remember { mutableStateOf<Int?>(null) }
    // Nothing is drawn, neither viewer nor row, until a user is present.
    if (user == null) return
    // Dismissing the viewer clears the index, which removes StoryViewer on the next composition.
    viewing.value?.let { i -> StoryViewer(groups, i) { viewing.value = null } }
    LazyRow(
        Modifier.fillMaxWidth().padding(vertical = 8.dp),
        contentPadding = PaddingValues(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // A missing profile passes empty name and avatar to the ring.
        item { StoryRing(me?.display() ?: "", me?.avatar ?: "") { Nav.go(Route.CreateStory) } }
        // Items are keyed by uid, so each group needs a distinct uid, because LazyRow rejects
        // duplicate keys.
        items(groups.size, key = { groups[it].uid }) { i -> storiesBarItem(groups, Prefs.seenStories, viewing, i) }
    }
}

/** My avatar with a "+" badge, labelled "your story": opens the new story screen. */
@Composable
fun StoryRing(name: String, avatar: String, onClick: () -> Unit) {
    Column(Modifier.width(72.dp).clickable(onClick = onClick), horizontalAlignment = Alignment.CenterHorizontally) {
        Box(Modifier.size(66.dp), contentAlignment = Alignment.Center) {
            Avatar(name, avatar, 60.dp)
            // The 22dp badge sits at the bottom-end corner, and its background-colored border cuts
            // it visually from the avatar.
            Box(
                Modifier.align(Alignment.BottomEnd).size(22.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primary)
                    .border(2.dp, MaterialTheme.colorScheme.background, CircleShape),
                contentAlignment = Alignment.Center
            ) { Text("+", color = MaterialTheme.colorScheme.onPrimary, fontSize = 14.sp) }
        }
        Spacer(Modifier.height(4.dp))
        Text(tr("your_story"), maxLines = 1, style = MaterialTheme.typography.labelSmall)
    }
}
