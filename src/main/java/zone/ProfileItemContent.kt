/*
 * Renders the profile at a given index as one tappable cell: a framed avatar with an online dot on
 * top, then the name on one line.
 */
package zone

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

// The online-people row of the inbox (ProfileItemContent is the leaderboard's).
internal class OnlineProfileItemContent(
    private val items: List<Profile>,
) {
    @Composable
    operator fun invoke(p1: LazyItemScope, p2: Int) {
        // Indexes items directly, so p2 must lie within items' bounds or this throws
        // IndexOutOfBoundsException.
        val profile = items[p2]
        // The fixed 64.dp width keeps every cell the same size; a tap navigates to the chat route
        // keyed by this profile's uid.
        Column(
            modifier = Modifier
                .width(64.dp)
                .clickable { Nav.go(Route.Chat(profile.uid)) },
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(contentAlignment = Alignment.TopStart) {
                FramedAvatar(profile, profile.display(), profile.avatar, 58.dp)
                // Placed after the avatar so the dot draws over it, aligned to the box's
                // bottom-end corner.
                OnlineDot(Modifier.align(Alignment.BottomEnd), 16)
            }
            Text(
                profile.display(),
                style = MaterialTheme.typography.labelSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
