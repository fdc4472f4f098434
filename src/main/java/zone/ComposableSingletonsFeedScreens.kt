/*
 * Top-level internal vals hold ready-made composable lambdas that the feed screens pass into icon,
 * label, button-content and lazy-list item slots. Each val is created once, so every screen that
 * uses one gets the same lambda instance. The receiver type of each val decides where it fits:
 * RowScope lambdas go into Button or TextButton content, LazyItemScope lambdas go into lazy list
 * items, and plain lambdas go into icon or label slots. All text comes from tr or t2 calls made
 * inside the lambda, so it is read each time the lambda composes and not when the val is created.
 */
package zone

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Comment
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Handshake
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Poll
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.TaskAlt
import androidx.compose.material.icons.filled.VolumeOff
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Stateless composable pieces shared by the feed screens.

internal val newPostButtonText: @Composable RowScope.() -> Unit =
    { Text(tr("new_post")) }

/**
 * Clicking navigates to Route.CreatePost with a null argument. The button's content is the
 * newPostButtonText val, which is read only when this lambda runs, so the order of the two
 * declarations does not matter.
 */
internal val newPostButton: @Composable () -> Unit =
    { Button(onClick = { Nav.go(Route.CreatePost(null)) }, content = newPostButtonText) }

/**
 * Wraps ComposerBox so a lazy list can place it as a fixed item.
 */
internal val headerItem: @Composable LazyItemScope.() -> Unit =
    { ComposerBox() }

internal val sectionGapItem: @Composable LazyItemScope.() -> Unit =
    { SectionGap() }

internal val storiesBarItem: @Composable LazyItemScope.() -> Unit =
    { StoriesBar() }

/**
 * Shows a 26dp spinner centred in a full-width box with 20dp padding on every side, for use as a
 * list item while more content loads.
 */
internal val loadingBox: @Composable LazyItemScope.() -> Unit =
    {
        Box(
            Modifier.fillMaxWidth().padding(20.dp),
            contentAlignment = Alignment.Center
        ) { CircularProgressIndicator(Modifier.size(26.dp)) }
    }

/**
 * Set to 18dp, smaller than the default icon size used by most icons here.
 */
internal val checkIcon: @Composable () -> Unit =
    { Icon(Icons.Filled.Check, null, Modifier.size(18.dp)) }

internal val moreVertIcon: @Composable () -> Unit =
    { Icon(Icons.Filled.MoreVert, null) }

internal val downloadIcon: @Composable () -> Unit =
    { Icon(Icons.Filled.Download, null) }

internal val copyTextText: @Composable () -> Unit =
    { Text(tr("copy_text")) }

internal val contentCopyIcon: @Composable () -> Unit =
    { Icon(Icons.Filled.ContentCopy, null) }

internal val shareText: @Composable () -> Unit =
    { Text(tr("share")) }

internal val shareIcon: @Composable () -> Unit =
    { Icon(Icons.Filled.Share, null) }

internal val editText: @Composable () -> Unit =
    { Text(tr("edit")) }

internal val editIcon: @Composable () -> Unit =
    { Icon(Icons.Filled.Edit, null) }

/**
 * The label depends on Repo.canBoost() at composition time. When it returns false, " · " and
 * timeUntil(Repo.nextBoostAt()) are added after the label, giving "<boost_post text> · <timeUntil
 * result>". When it returns true, only the plain tr("boost_post") text is shown.
 */
internal val boostPostText: @Composable () -> Unit =
    { Text(if (Repo.canBoost()) tr("boost_post") else "${tr("boost_post")} · ${timeUntil(Repo.nextBoostAt())}") }

/**
 * The tint is a fixed colour literal, not a MaterialTheme colour, so it does not change with the
 * theme.
 */
internal val starIcon: @Composable () -> Unit =
    { Icon(Icons.Filled.Star, null, tint = Color(0xFFC99A06)) }

internal val tradeMarkDoneText: @Composable () -> Unit =
    { Text(tr("trade_mark_done")) }

internal val handshakeIcon: @Composable () -> Unit =
    { Icon(Icons.Filled.Handshake, null) }

internal val tradeReopenText: @Composable () -> Unit =
    { Text(tr("trade_reopen")) }

internal val replayIcon: @Composable () -> Unit =
    { Icon(Icons.Filled.Replay, null) }

internal val pinPushIcon: @Composable () -> Unit =
    { Icon(Icons.Filled.PushPin, null) }

/**
 * Takes its text from t2 with two literal strings instead of a tr key.
 */
internal val pinForEveryoneText: @Composable () -> Unit =
    { Text(t2("📌 تثبيت للكل بأعلى الرئيسية", "📌 Pin for everyone")) }

/**
 * Draws the same icon as pinPushIcon but is a separate lambda instance.
 */
internal val pinPushIconAlt: @Composable () -> Unit =
    { Icon(Icons.Filled.PushPin, null) }

internal val taskAltIcon: @Composable () -> Unit =
    { Icon(Icons.Filled.TaskAlt, null) }

internal val deleteText: @Composable () -> Unit =
    { Text(tr("delete")) }

internal val deleteIcon: @Composable () -> Unit =
    { Icon(Icons.Filled.Delete, null) }

internal val volumeOffIcon: @Composable () -> Unit =
    { Icon(Icons.Filled.VolumeOff, null) }

internal val reportText: @Composable () -> Unit =
    { Text(tr("report")) }

internal val flagIcon: @Composable () -> Unit =
    { Icon(Icons.Filled.Flag, null) }

internal val editCommentText: @Composable () -> Unit =
    { Text(tr("edit_comment")) }

internal val saveButtonText: @Composable RowScope.() -> Unit =
    { Text(tr("save")) }

internal val cancelButtonText: @Composable RowScope.() -> Unit =
    { Text(tr("cancel")) }

/**
 * Adds 4dp of vertical space as a lazy-list item. mediumSpacerItem below adds 8dp.
 */
internal val smallSpacerItem: @Composable LazyItemScope.() -> Unit =
    { Spacer(Modifier.height(4.dp)) }

/**
 * Shows EmptyState with the comment icon for a list that has no comments.
 */
internal val noCommentsItem: @Composable LazyItemScope.() -> Unit =
    {
        EmptyState(
            Icons.AutoMirrored.Filled.Comment,
            tr("no_comments")
        )
    }

internal val mediumSpacerItem: @Composable LazyItemScope.() -> Unit =
    { Spacer(Modifier.height(8.dp)) }

internal val loginToInteractText: @Composable RowScope.() -> Unit =
    { Text(tr("login_to_interact")) }

/**
 * Clicking navigates to Route.Auth. The button fills the width with 8dp padding and uses
 * loginToInteractText as its RowScope content.
 */
internal val loginToInteractButton: @Composable () -> Unit =
    {
        TextButton(
            onClick = { Nav.go(Route.Auth) },
            modifier = Modifier.fillMaxWidth().padding(8.dp),
            content = loginToInteractText
        )
    }

/**
 * Set to 16dp and keeps the default tint. closeWhiteIcon draws the same glyph at the same size but
 * tinted white.
 */
internal val closeSmallIcon: @Composable () -> Unit =
    { Icon(Icons.Filled.Close, null, Modifier.size(16.dp)) }

/**
 * Unlike most icons here, this one has a content description, so accessibility services can
 * announce it. Icons with a null description are treated as decorative. The tint is read from the
 * current MaterialTheme primary colour.
 */
internal val photoIcon: @Composable () -> Unit =
    { Icon(Icons.Filled.Image, tr("photo"), tint = MaterialTheme.colorScheme.primary) }

/**
 * Also gets a tr("send") content description and the theme's primary tint, in the same way as
 * photoIcon.
 */
internal val sendIcon: @Composable () -> Unit =
    { Icon(Icons.AutoMirrored.Filled.Send, tr("send"), tint = MaterialTheme.colorScheme.primary) }

/**
 * Puts an emoji prefix before the translated label. tradeWantText uses the same pattern.
 */
internal val tradeHaveText: @Composable () -> Unit =
    { Text("📦 ${tr("trade_have")}") }

internal val tradeHaveHintText: @Composable () -> Unit =
    { Text(tr("trade_have_hint")) }

internal val tradeWantText: @Composable () -> Unit =
    { Text("🎯 ${tr("trade_want")}") }

internal val tradeWantHintText: @Composable () -> Unit =
    { Text(tr("trade_want_hint")) }

internal val whatsNewText: @Composable () -> Unit =
    { Text(tr("whats_new")) }

internal val mentionHintText: @Composable () -> Unit =
    { Text(tr("mention_hint")) }

internal val closeWhiteIcon: @Composable () -> Unit =
    {
        Icon(
            Icons.Filled.Close,
            null,
            Modifier.size(16.dp),
            tint = Color.White
        )
    }

/**
 * Lays out the poll icon, an 8dp spacer and the label in order inside the button's Row.
 */
internal val pollOutlinedButtonContent: @Composable RowScope.() -> Unit =
    { Icon(Icons.Filled.Poll, null); Spacer(Modifier.width(8.dp)); Text(tr("poll")) }

/**
 * This icon and reportTextAlt duplicate flagIcon and reportText as separate instances.
 */
internal val flagIconAlt: @Composable () -> Unit =
    { Icon(Icons.Filled.Flag, null) }

internal val reportTextAlt: @Composable () -> Unit =
    { Text(tr("report")) }

internal val reportReasonText: @Composable () -> Unit =
    { Text(tr("report_reason")) }

/**
 * A RowScope version of the report label, so it can go straight into a button content slot.
 */
internal val reportButtonText: @Composable RowScope.() -> Unit =
    { Text(tr("report")) }

internal val cancelTextButtonContent: @Composable RowScope.() -> Unit =
    { Text(tr("cancel")) }

internal val saveToFolderText: @Composable () -> Unit =
    { Text(tr("save_to_folder")) }

/**
 * Shown with a pin emoji prefix and typed for RowScope, so it goes into a button content slot.
 */
internal val noFolderText: @Composable RowScope.() -> Unit =
    { Text("📌 ${tr("no_folder")}") }

internal val newFolderHintText: @Composable () -> Unit =
    { Text(tr("new_folder_hint")) }

internal val createFolderText: @Composable RowScope.() -> Unit =
    { Text(tr("create_folder")) }

internal val cancelFolderButtonContent: @Composable RowScope.() -> Unit =
    { Text(tr("cancel")) }
