/*
 * Renders one post of a lazy list as an outlined card with its text, view, like and comment
 * counts, age and a view-ratio progress bar. The post list and the shared user-count State are
 * captured at construction. Each call looks up its post by index, and tapping the card runs an
 * OpenPostAction for that post.
 */
package zone

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

internal class OfficialStatsItemContent(
    private val items: List<Post>,
    private val usersState: State<Long>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws IndexOutOfBoundsException if index falls outside items, so this list must match
        // the item count given to the lazy list.
        val post = items[index]
        OutlinedCard(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = remember(post) { OpenPostAction(post) }),
        ) {
            Column(modifier = Modifier.padding(10.dp)) {
                // Text that is empty or only whitespace shows a camera emoji instead, cut to two
                // lines with an ellipsis.
                Text(
                    if (post.text.isBlank()) "📷" else post.text,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(6.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) gives the counts the leftover width, which pushes the age label
                    // to the row's right edge.
                    Text(
                        "👁 ${post.views}   ❤️ ${post.likes}   💬 ${post.comments}",
                        modifier = Modifier.weight(1f),
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        timeAgo(post.createdAt),
                        color = MaterialTheme.colorScheme.outline,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                // The progress bar is only shown once the user count is known.
                if (usersState.value > 0L) {
                    // Progress is passed as a lambda, so the view ratio is evaluated when the bar
                    // is drawn rather than during composition.
                    LinearProgressIndicator(
                        progress = PostViewRatio(post, usersState),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 6.dp),
                    )
                }
            }
        }
    }
}
