/*
 * Renders one row of a lazy profile list. It takes the post at the given index and draws it as a
 * PostCard in a top-aligned column. Only when the post's id equals pin is a pinned label drawn
 * above the card.
 */
package zone

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class ProfileScreenItem(private val items: List<Any?>, private val pin: String, private val cfgState: State<Any>) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // Every entry in items must be a Post, because any other type throws ClassCastException
        // here.
        val post = items[index] as Post
        Column (
            Modifier,
            Arrangement.Top,
            Alignment.Start
        ) {
            // The label is drawn only for the pinned post, so other rows show just their card.
            if (post.id == pin) Text(
                "📌 " + tr("pinned_profile"),
                Modifier.padding(start = 18.dp, top = 6.dp),
                MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold,
            )
            // The card's configuration is built from cfgState on each composition of this row.
            PostCard (post, profileScreenCfg(cfgState))
        }
    }
}
