/*
 * Renders one entry of a lazy chat list, choosing by message kind between a system pill, a rate
 * request card and a regular message row. A wrapping column clips the entry and tints it with an
 * animated highlight while flash is true. Under the current user's latest message it adds a
 * receipt: the peer's small avatar once peerRead is true, otherwise a "sent" label. Replies are
 * resolved through byId, and every user action leaves through the callbacks.
 */
package zone

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

// One chat list item: a system pill, a rate request card or a message bubble,
// followed by the read receipt under the last own message.
@Composable
internal fun LazyItemScope.chatMessageItem(
    m: Message,
    t: ChatTheme,
    flash: Boolean,
    chatName: String,
    byId: Map<String, Message>,
    lastMine: Message?,
    peerRead: Boolean,
    other: Profile?,
    onLongPress: () -> Unit,
    onReply: () -> Unit,
    onImage: (String) -> Unit,
    onWall: (List<String>, Int) -> Unit,
    onOnce: () -> Unit,
    onRate: () -> Unit,
    onReact: (String) -> Unit,
) {
    // Tints this item while flash holds; it fades back to transparent after.
    val tint by animateColorAsState(
        if (flash) t.accent.copy(alpha = 0.25f) else Color.Transparent,
        label = "flash"
    )
    // Clip comes before background so the tint follows the rounded corners; in the other order the
    // tint would paint a square.
    Column(
        Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(tint),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // For "theme" and "quick" the sticker field holds a theme key or an emoji code, not a
        // sticker; any other kind falls through to a normal message row, drawn with first and last
        // both true so it stands alone.
        when (m.kind) {
            "theme" -> {
                val th = chatTheme(m.sticker)
                // The actor reads as the localized "you" when the sender is the signed-in user,
                // otherwise as chatName.
                SystemPill(
                    "\uD83C\uDFA8 ${if (m.uid == Repo.uid) tr("you") else chatName} ${tr("changed_theme")} ${th.emoji} ${th.name()}",
                    t
                )
            }

            "quick" -> SystemPill(
                "${emojiOfCode(m.sticker)} ${if (m.uid == Repo.uid) tr("you") else chatName} ${tr("changed_quick")}",
                t
            )

            "rate_request" -> RateRequestCard(m, other, t, onRate)

            else -> MessageRow(
                message = m, mine = m.uid == Repo.uid, theme = t, first = true, last = true,
                replied = byId[m.replyTo], otherName = chatName,
                onLong = { if (!m.deleted) onLongPress() }, onReply = onReply, onImage = onImage,
                onReact = onReact, onOpenOnce = onOnce, onAlbum = onWall,
            )
        }
        // The uid check keeps the receipt off peer messages, and the id match limits it to the
        // single latest own message.
        if (m.uid == Repo.uid && m.id == lastMine?.id) {
            if (peerRead) {
                Row(
                    Modifier.fillMaxWidth().padding(top = 3.dp, end = 6.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // An empty avatar string is passed when no profile or avatar is available.
                    Avatar(chatName, other?.avatar ?: "", 16.dp)
                }
            } else {
                // Dark themes use a fixed white at 0xCC alpha instead of the scheme's outline
                // colour so the label stays visible.
                Text("✓ ${tr("sent")}", Modifier.fillMaxWidth().padding(top = 2.dp, end = 6.dp),
                    color = if (t.dark) Color(0xCCFFFFFF) else MaterialTheme.colorScheme.outline,
                    style = MaterialTheme.typography.labelSmall,
                    textAlign = TextAlign.End
                )
            }
        }
    }
}
