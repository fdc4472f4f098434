/*
 * Renders one sticker pack as a card: a header with name, author, sticker count and add count, an
 * add or remove button, a preview strip and a row of edit, delete and report actions. Membership
 * in the `mine` set of pack ids picks add versus remove. Delete and report actions receive the
 * `deleting` and `reporting` holders, and each click handler is kept with `remember`, so
 * recomposition reuses it rather than rebuilding it.
 */
package zone

import android.content.Context
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/**
 * `mine` holds the ids checked against `pack.id`, while `deleting` and `reporting` are mutable
 * holders passed into the delete and report actions.
 */
internal class StickerPackItemContent(
    private val pack: StickerPack,
    private val scope: CoroutineScope,
    private val context: Context,
    private val mine: State<Set<String>>,
    private val deleting: MutableState<StickerPack?>,
    private val reporting: MutableState<StickerPack?>
) {
    @Composable
    fun Content() {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Weight 1f gives the text column the leftover width, which keeps the add or
                // remove button pinned to the right edge.
                Column(Modifier.weight(1f)) {
                    Text(pack.name, fontWeight = FontWeight.Bold)
                    Text(
                        buildString {
                            append(tr("sp_by"))
                            append(" ")
                            append(pack.authorName)
                            append(" · ")
                            append(pack.stickers.size)
                            append(" · ⬇ ")
                            append(pack.adds)
                        },
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // Signed-in users can add the pack, or remove it once it is in their collection
                if (Repo.uid != null) {
                    // Reading `mine.value` here makes the card recompose when that set changes, so
                    // the button switches between remove and add.
                    if (mine.value.contains(pack.id))
                        OutlinedButton(remember(scope, pack) { TogglePackLauncher(scope, pack) }, content = ComposableSingletonsStickers.removeButtonContent)
                    else
                        Button(remember(scope, pack, context) { TogglePackToastLauncher(scope, pack, context) }, content = ComposableSingletonsStickers.addButtonContent)
                }
            }
            // Only the first 8 sticker names are previewed, each as a 56 dp view keyed with a "p:"
            // prefix; the row scrolls sideways if they overflow.
            Row(
                Modifier.padding(top = 8.dp).horizontalScroll(rememberScrollState()),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) { pack.stickers.take(8).forEach { name -> StickerView("p:$name", 56.dp) } }
            // Edit needs `pack.uid` equal to `Repo.uid`, delete also allows `Repo.isAdmin()`, and
            // report needs a signed-in user who does not match `pack.uid`.
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                if (pack.uid == Repo.uid) TextButton(remember(pack) { OpenCreatePackAction(pack) }, content = ComposableSingletonsStickers.editButtonContent)
                if (pack.uid == Repo.uid || Repo.isAdmin()) TextButton(remember(pack) { SetDeletingPackAction(pack, deleting) },
                    content = ComposableSingletonsStickers.deleteButtonContent)
                if (Repo.uid != null && pack.uid != Repo.uid) TextButton(remember(pack) { SetReportingPackAction(pack, reporting) }, content = ComposableSingletonsStickers.reportButtonContent)
            }
        }
    }
}
