/*
 * Builds the composable row renderer for a lazy list of group posts, where each call receives an
 * index into items. For that post it shows, in order, a pinned label, a role and badge line for
 * the author, the PostCard, and, for managers, a row of action chips. The author's member record
 * is looked up in members on every render, and it drives both the role line and the member chip.
 * Members and cfg are read through State inside the composable, so a change to either recomposes
 * the rows that read them. The scope, ctx, gid and busy values are not used for drawing and are
 * only passed into the chip click handlers.
 */
package zone

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ManageAccounts
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.CoroutineScope

// Row content for the group's post list. The member and config stores are
// passed in as state and read here, per item.
fun itemContent(
    items: List<Post>,
    group: Group,
    gColor: Color,
    canModerate: Boolean,
    canManage: Boolean,
    members: State<List<GroupMember>?>,
    cfg: State<AppConfig>,
    scope: CoroutineScope,
    ctx: Context,
    gid: String,
    busy: MutableState<Boolean>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val post = items[index]
    Column {
        // Only the post whose id equals group.pinnedPostId gets this label, so if that id matches
        // no post, no row shows it.
        if (post.id == group.pinnedPostId) {
            Text(
                "📌 " + tr("g_pinned"),
                Modifier.padding(start = 18.dp, top = 6.dp),
                style = MaterialTheme.typography.labelMedium,
                color = gColor,
                fontWeight = FontWeight.Bold
            )
        }
        // Under the post author: role and badges compressed into one line.
        val m = members.value?.firstOrNull { it.uid == post.uid }
        // If members is still null or the author is not in the list, both the role line and the
        // member chip are skipped.
        if (m != null) {
            val badges = memberBadges(group, m.uid, m.at)
            val role = roleLabel(m.role)
            // Drops the line when there is nothing to show, so no empty Text takes up padding.
            if (role.isNotBlank() || badges.isNotEmpty()) {
                // Role comes first, then each badge pair as "first second", with entries joined by
                // two spaces; for example, role "Mod" with badges ("A","x") and ("B","y") gives
                // "Mod  A x  B y".
                val line = buildList {
                    if (role.isNotBlank()) add(role)
                    badges.forEach { add("${it.first} ${it.second}") }
                }.joinToString("  ")
                Text(
                    line, Modifier.padding(start = 18.dp, top = 4.dp),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        // The canModerate flag goes straight to PostCard and is not used anywhere else in this
        // row.
        PostCard(post, cfg.value, canModerate = canModerate)
        if (canManage) {
            Row(
                Modifier.padding(start = 18.dp, bottom = 4.dp),
                Arrangement.spacedBy(6.dp),
                Alignment.Top
            ) {
                // The pinned value is worked out again here because it is a key for the remembered
                // handler and it selects the chip label.
                val pinned = post.id == group.pinnedPostId
                AssistChip(
                    onClick = remember(scope, ctx, gid, pinned, post) {
                        PinAction(gid, pinned, post, scope, busy, ctx)
                    },
                    label = PinChipLabel(pinned),
                    leadingIcon = {
                        Icon(
                            Icons.Default.PushPin, null, Modifier.size(16.dp)
                        )
                    }
                )
                // The member chip appears only when the author's record is known, isAdmin() is
                // false, and the post's uid differs from Repo.uid.
                if (m != null && !m.isAdmin && post.uid != Repo.uid) {
                    AssistChip(
                        onClick = remember(scope, ctx, gid, post, m) {
                            MemberAction(gid, post, m, ctx, scope, busy)
                        },
                        label = MemberChipLabel(m),
                        leadingIcon = {
                            Icon(
                                Icons.Default.ManageAccounts, null, Modifier.size(16.dp)
                            )
                        }
                    )
                }
            }
        }
        // Closes every row with the same gap, whether or not the chip row is drawn.
        SectionGap()
    }
}
