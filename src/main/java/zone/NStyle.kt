/*
 * Turns a notification's type string into a settings category, an icon and colour, a translated
 * verb and a tap target, and draws one row from them. NotifRow calls nStyle, which takes the icon
 * and colour from notifCat's category and the verb from notifVerb's exact type. A tap resolves
 * notifRoute and pushes the result onto Nav's stack. An unlisted type falls back to the "system"
 * category, a grey bell, and the translation key "n_" plus the type.
 */
package zone

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.AlternateEmail
import androidx.compose.material.icons.filled.AutoStories
import androidx.compose.material.icons.filled.ChatBubble
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A display bundle that nStyle builds for each row. Because it is private at top level, only this
 * file can create it.
 */
private data class NStyle(
    val icon: ImageVector,
    val color: Color, val verb: String)

/** The notification settings category (NotifSettingsScreen's keys) a notification type belongs to. */
internal fun notifCat(type: String): String = when (type) {
    "message" -> "messages"
    "comment", "reply", "solution" -> "comments"
    "like", "comment_like", "story_like" -> "reactions"
    "follow", "friend_request", "friend_accept" -> "follows"
    "mention" -> "mentions"
    "story" -> "stories"
    "rate_request", "rated" -> "ratings"
    "trade_done" -> "trades"
    "admin_report", "admin_verif" -> "admin"
    else -> if (type.startsWith("group_")) "groups" else "system"
}

/** What a tap opens: the chat, the group (its id in postId), the post, or the sender's profile. */
internal fun notifRoute(n: Notif): Route? = when {
    // Checked first, so a "message" that also carries a postId still opens the chat with its
    // sender.
    n.type == "message" -> Route.Chat(n.fromUid)
    // A "group_" type with a blank postId fails this line and the next one, so it opens the
    // sender's profile when fromUid is set.
    n.type.startsWith("group_") && n.postId.isNotBlank() -> Route.Group(n.postId)
    // Any other type that has a postId opens that post, whatever its category, so a "follow" with
    // a postId goes to the post.
    n.postId.isNotBlank() -> Route.PostDetail(n.postId)
    // When both postId and fromUid are blank, the result is null and the row's click does nothing.
    n.fromUid.isNotBlank() -> Route.Profile(n.fromUid)
    else -> null
}

/** The words after the sender's name, e.g. "liked your post". */
internal fun notifVerb(type: String): String = tr(when (type) {
    "like" -> "n_liked"; "comment" -> "n_commented"; "follow" -> "n_followed"
    "message" -> "n_messaged"; "reply" -> "n_replied"; else -> "n_$type"
})

// Colours as in NotifSettingsScreen's categories.
private fun nStyle(type: String): NStyle {
    // Icon and colour are chosen by category, not by type, so every type in a category looks the
    // same: "comment_like" maps to "reactions" and gets the heart in 0xFFE0245E.
    val (icon, color) = when (notifCat(type)) {
        "messages" -> Icons.AutoMirrored.Filled.Chat to Color(0xFF1D7FE0)
        "comments" -> Icons.Filled.ChatBubble to Color(0xFF3A7D44)
        "reactions" -> Icons.Filled.Favorite to Color(0xFFE0245E)
        "follows" -> Icons.Filled.PersonAdd to Color(0xFF8E44D9)
        "mentions" -> Icons.Filled.AlternateEmail to Color(0xFF12A39A)
        "stories" -> Icons.Filled.AutoStories to Color(0xFFEC6A2C)
        "ratings" -> Icons.Filled.Star to Color(0xFFE6A400)
        "trades" -> Icons.Filled.SwapHoriz to Color(0xFFE67E22)
        "groups" -> Icons.Filled.Groups to Color(0xFF5B6BD6)
        "admin" -> Icons.Filled.Shield to Color(0xFFD63A3A)
        else -> Icons.Filled.Notifications to Color(0xFF6B7280)
    }
    // The verb uses the exact type, so types that share a category can still read differently.
    return NStyle(icon, color, notifVerb(type))
}

/** One notification: the sender's avatar with the type's badge, the sentence and its time; [fresh] highlights it. */
@Composable
internal fun NotifRow(n: Notif, fresh: Boolean) {
    // The style is rebuilt from n.type on every recomposition, with no caching.
    val st = nStyle(n.type)
    Row(
        Modifier.fillMaxWidth()
            .background(if (fresh) MaterialTheme.colorScheme.primary.copy(alpha = 0.1f) else Color.Transparent)
            .clickable { notifRoute(n)?.let(Nav::go) }
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box {
            Avatar(n.fromName, n.fromAvatar, 46.dp)
            // Drawn after the avatar, the 20dp circle sits on top of its bottom-end corner as the
            // type's badge.
            Box(Modifier.align(Alignment.BottomEnd).size(20.dp).background(st.color, CircleShape), contentAlignment = Alignment.Center) {
                // No content description: the badge is decorative, and the sentence beside it
                // names the type.
                Icon(st.icon, null, Modifier.size(12.dp), tint = Color.White)
            }
        }
        Spacer(Modifier.width(12.dp))
        // The weight gives this column all the width left after the 46dp avatar and the 12dp
        // spacer.
        Column(Modifier.weight(1f)) {
            Text(buildAnnotatedString {
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(n.fromName) }
                // The sentence is the bold sender name, a space, then the verb, e.g. "Ana liked
                // your post".
                append(" " + st.verb)
            })
            // The body line appears only when the text is non-blank and is cut off after two
            // lines.
            if (n.text.isNotBlank()) Text(n.text, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp, maxLines = 2)
            // A fresh row tints its time in the primary colour, matching its highlighted
            // background.
            Text(timeAgo(n.createdAt), color = if (fresh) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
        }
    }
}
