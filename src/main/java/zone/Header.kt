package zone

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material.icons.outlined.Explore
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * This is the same order as the tab row built in MainHeader.
 */
val MAIN_TABS: List<Route> = listOf(Route.Feed, Route.Explore, Route.Groups, Route.Notifications, Route.Account)

@Composable
fun MainHeader(current: Route){
    val config by Repo.config.collectAsState(); val user by Repo.user.collectAsState()
    val myP by Repo.myProfile.collectAsState()
    val notifUnread by Repo.notifUnread.collectAsState()
    val dmUnread by Repo.dmUnread.collectAsState()
    // Sends signed-out users to the auth screen instead of running the action.
    fun needAuth(action: () -> Unit) { if (user == null) Nav.go(Route.Auth) else action() }
    Column(Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.background).statusBarsPadding()) {
        // The brand and action row appears only on the Feed route. Other tabs show just the tab
        // row.
        if (current == Route.Feed) {
            Row(Modifier.fillMaxWidth().padding(start = 16.dp, top = 8.dp, end = 10.dp, bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                // A blank configured logo falls back to the built-in HassaLogo.
                if (config.logo.isNotBlank()) Avatar("", config.logo, 32.dp) else HassaLogo(34.dp)
                Spacer(Modifier.width(8.dp))
                Text(config.name(), fontSize = 28.sp, fontWeight = FontWeight.ExtraBold, color = MaterialTheme.colorScheme.primary, maxLines = 1)
                Spacer(Modifier.weight(1f))
                // This is collected inside the Feed-only branch, so friend requests are observed
                // only while Feed is the current route.
                val reqIn by Repo.friendReqIn.collectAsState()
                CircleAction(Icons.Filled.PersonAdd, tr("friend_requests"), reqIn.size) { needAuth {Nav.go(Route.FriendRequests)} }
                Spacer(Modifier.width(8.dp))
                CircleAction(Icons.Filled.Search, tr("search")) { Nav.go(Route.Search) }
                Spacer(Modifier.width(8.dp))
                ChatAction(dmUnread) { needAuth {Nav.go(Route.Messages)} }
            }
        }
        // Each TabSlot fills this 50dp height, so the selected underline sits on the row's bottom
        // edge just above the divider.
        Row(Modifier.fillMaxWidth().height(50.dp), verticalAlignment = Alignment.Top) {
            val feedSel = current == Route.Feed
            TabIcon(feedSel, Icons.Filled.Home, Icons.Outlined.Home, tr("feed")) {
                // A tap on the Feed tab while already on Feed only increments FeedSignal.top, so
                // anything reading that counter sees a change. Navigation happens only when coming
                // from another tab.
                if (current == Route.Feed) FeedSignal.top.intValue++ else Nav.tab(Route.Feed)
            }
            TabIcon(current == Route.Explore, Icons.Filled.Explore, Icons.Outlined.Explore, tr("explore")) { Nav.tab(Route.Explore) }
            TabIcon(current == Route.Groups, Icons.Filled.Groups, Icons.Outlined.Groups, tr("groups")) { Nav.tab(Route.Groups) }
            // Only Notifications is gated behind sign-in. The other tabs, including Account, open
            // for signed-out users too.
            TabIcon(current == Route.Notifications, Icons.Filled.Notifications, Icons.Outlined.Notifications, tr("notifications"), badge = notifUnread) { needAuth {Nav.tab(Route.Notifications)} }
            val accSel = current == Route.Account
            TabSlot(accSel, { Nav.tab(Route.Account) }) {
                // Signed-out users get the stock account icon. Signed-in users get their avatar,
                // ringed in the primary colour when the tab is selected.
                if (user == null) Icon(if(accSel) Icons.Filled.AccountCircle else Icons.Outlined.AccountCircle, tr("profile"), Modifier.size(28.dp),
                    if(accSel) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant)
                else Avatar(myP?.display() ?: "", myP?.avatar ?: "", 28.dp, if (accSel) Modifier.border(2.dp, MaterialTheme.colorScheme.primary, CircleShape) else Modifier)
            }
        }
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
    }
}

@Composable private fun CircleAction(icon: androidx.compose.ui.graphics.vector.ImageVector, label: String, badge: Int = 0, onClick: () -> Unit) {
    Box(Modifier.size(40.dp).clip(CircleShape).background(MaterialTheme.colorScheme.surfaceVariant).clickable(onClick = onClick), contentAlignment = Alignment.Center) {
        // Counts above 9 show as "9+". Zero or negative counts hide the badge.
        BadgedBox(badge = { if (badge > 0) Badge { Text(if (badge > 9) "9+" else badge.toString()) } }) {
            Icon(icon, label, Modifier.size(22.dp), MaterialTheme.colorScheme.onSurface)
        }
    }
}

@Composable private fun ChatAction(badge: Int, onClick: () -> Unit) {
    Box(Modifier.size(40.dp), contentAlignment = Alignment.TopStart) {
        Box(Modifier.fillMaxSize().clip(CircleShape).background(MaterialTheme.colorScheme.surfaceVariant).clickable(onClick = onClick), contentAlignment = Alignment.Center) {
            ChatBubbleGlyph(Modifier.size(23.dp), MaterialTheme.colorScheme.onSurface)
        }
        // Drawn after the clickable circle so it sits on top of it. The 4dp right and 3dp up
        // offset pushes it past the 40dp box's top-right corner. It is at least 18dp wide and
        // grows with longer text. The border in the background colour sets it apart from the
        // circle.
        if (badge > 0) Box(
            Modifier.align(Alignment.TopEnd).offset(4.dp, (-3).dp).height(18.dp).widthIn(min = 18.dp).clip(
                RoundedCornerShape(50)).background(Color(0xFFE41E3F)).border(1.5.dp, MaterialTheme.colorScheme.background,
                RoundedCornerShape(50)).padding(horizontal = 4.dp), contentAlignment = Alignment.Center
        ) { Text(if (badge > 9) "9+" else badge.toString(), color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold) }
    }
}

// Chat bubble outline: a circular body merged with a tail, plus a wavy stroke inside.
@Composable
fun ChatBubbleGlyph(modifier: Modifier, color: androidx.compose.ui.graphics.Color) {
    androidx.compose.foundation.Canvas(modifier) {
        val w = size.width; val h = size.height
        // The stroke is 9.5% of the width. A 23dp glyph gets about 2.2dp.
        val stroke = androidx.compose.ui.graphics.drawscope.Stroke(width = w * 0.095f, cap = androidx.compose.ui.graphics.StrokeCap.Round,
            join = androidx.compose.ui.graphics.StrokeJoin.Round)
        // Circular body
        val bodyCenter = androidx.compose.ui.geometry.Offset(w * 0.5f, h * 0.48f)
        // For a square canvas the radius is 0.42w, so the body spans 0.08w to 0.92w across and
        // 0.06h to 0.90h down. The tail reaches to 0.96h below that.
        val bodyR = 0.42f * w
        val body = androidx.compose.ui.graphics.Path().apply {
            addOval(androidx.compose.ui.geometry.Rect(bodyCenter.x - bodyR, bodyCenter.y - bodyR, bodyCenter.x + bodyR, bodyCenter.y + bodyR))
        }
        // Triangular tail overlapping the body so the union forms one outline.
        val tail = androidx.compose.ui.graphics.Path().apply {
            moveTo(w * 0.15f, h * 0.66f); lineTo(w * 0.10f, h * 0.96f); lineTo(w * 0.38f, h * 0.86f); close()
        }
        // The union merges body and tail into one outline, so the single stroke never draws the
        // oval's edge where it runs inside the tail.
        val unioned = androidx.compose.ui.graphics.Path().apply {
            op(body, tail, androidx.compose.ui.graphics.PathOperation.Union)
        }
        drawPath(unioned, color, style = stroke)
        // Wavy stroke through the center of the body
        val bolt = androidx.compose.ui.graphics.Path().apply {
            moveTo(w * 0.29f, h * 0.55f)
            // The wave's middle point is the body centre (0.5w, 0.48h), so the curve always
            // crosses the circle's centre whatever the size.
            cubicTo(w * 0.36f, h * 0.36f, w * 0.44f, h * 0.36f, bodyCenter.x, bodyCenter.y)
            cubicTo(w * 0.56f, h * 0.60f, w * 0.64f, h * 0.60f, w * 0.71f, h * 0.41f)
        }
        drawPath(bolt, color, style = stroke)
    }
}

@Composable private fun RowScope.TabIcon(selected: Boolean, on: androidx.compose.ui.graphics.vector.ImageVector, off: androidx.compose.ui.graphics.vector.ImageVector,
    label: String, badge: Int = 0, onClick: () -> Unit) {
    TabSlot(selected, onClick) {
        BadgedBox(badge = { if (badge > 0) Badge { Text(if (badge > 9) "9+" else badge.toString()) } }) {
            Icon(if (selected) on else off, label, Modifier.size(27.dp), if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

// Weighted, clickable tab cell; the selected one shows a 3dp rounded underline at 70% width.
@Composable private fun RowScope.TabSlot(selected: Boolean, onClick: () -> Unit, content: @Composable () -> Unit) {
    Box(Modifier.weight(1f).fillMaxHeight().clickable(onClick = onClick), contentAlignment = Alignment.Center) {
        content()
        // This is drawn after the content so the underline stays on top.
        if (selected) Box(Modifier.align(Alignment.BottomCenter).fillMaxWidth(0.7f).height(3.dp).clip(RoundedCornerShape(topStart = 3.dp, topEnd = 3.dp)).background(MaterialTheme.colorScheme.primary))
    }
}
