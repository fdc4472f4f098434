/*
 * Holds each piece of fixed admin-screen content (dialog titles, button labels, icons) as a lambda
 * created once when the object initializes, and hands it out through a matching getter. No lambda
 * captures anything from its caller, so the same instance can be shared by every screen and every
 * call. Text is produced inside each lambda body from a key passed to tr, or from two literals
 * passed to t2 in one case, so that call runs whenever the content is composed. Lambdas with a
 * RowScope receiver suit Row-based slots such as button content, and the plain ones suit title,
 * text and icon slots.
 */
package zone

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Shared, capture-free composable content used by the admin screens,
 * exposed through the getLambda accessors.
 */
object ComposableSingletonsAdminScreens {
  /**
   * The tr call sits inside the lambda body, so it runs each time this content is composed, not
   * once when the object is built.
   */
  private val broadcastTitle: @Composable () -> Unit = {
    Text(text = tr("bc_head"))
  }

  private val broadcastText: @Composable () -> Unit = {
    Text(text = tr("bc_text"))
  }

  private val broadcastConfirmTitle: @Composable () -> Unit = {
    Text(text = tr("bc_confirm"))
  }

  /**
   * The RowScope receiver decides where this can go: a value of this type is not accepted where a
   * plain () -> Unit is expected, and the reverse is also true, so changing the receiver type
   * changes which slots can take it.
   */
  private val broadcastSendLabel: @Composable RowScope.() -> Unit = {
    Text(text = tr("bc_send"))
  }

  /**
   * Uses the same "cancel" key as topicDialogCancelLabel but is a separate instance, so one can be
   * edited without touching the other.
   */
  private val broadcastCancelLabel: @Composable RowScope.() -> Unit = {
    Text(text = tr("cancel"))
  }

  /**
   * A null contentDescription gives accessibility services no label for this icon, so the control
   * wrapping it must carry the meaning; every icon in this object follows this rule.
   */
  private val moveUpIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.KeyboardArrowUp,
        contentDescription = null,
    )
  }

  private val moveDownIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.KeyboardArrowDown,
        contentDescription = null,
    )
  }

  private val deleteIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Delete,
        contentDescription = null,
    )
  }

  /**
   * Icon, an 8.dp gap, then the label, placed in Row order, which runs start to end and so flips
   * under a right-to-left layout direction.
   */
  private val addTopicButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Filled.Add,
        contentDescription = null,
    )
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = tr("add_topic"))
  }

  /**
   * Shares the "add_topic" key with addTopicButtonContent, so the dialog title and the button that
   * opens it show the same text.
   */
  private val addTopicTitle: @Composable () -> Unit = {
    Text(text = tr("add_topic"))
  }

  private val topicDialogOkLabel: @Composable RowScope.() -> Unit = {
    Text(text = tr("ok"))
  }

  private val topicDialogCancelLabel: @Composable RowScope.() -> Unit = {
    Text(text = tr("cancel"))
  }

  private val viewPostLabel: @Composable RowScope.() -> Unit = {
    Text(text = tr("view_post"))
  }

  private val viewProfileLabel: @Composable RowScope.() -> Unit = {
    Text(text = tr("view_profile"))
  }

  private val stickerStoreLabel: @Composable RowScope.() -> Unit = {
    Text(text = tr("sticker_store"))
  }

  /**
   * The error color is read from MaterialTheme at composition time, so it follows the active
   * theme. This is the only label here that sets its own color.
   */
  private val markScamLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = tr("mark_scam"),
        color = MaterialTheme.colorScheme.error,
    )
  }

  /**
   * Same "ok" key as topicDialogOkLabel, kept as its own instance.
   */
  private val okLabel: @Composable RowScope.() -> Unit = {
    Text(text = tr("ok"))
  }

  private val searchLabel: @Composable () -> Unit = {
    Text(text = tr("search"))
  }

  private val searchIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Search,
        contentDescription = null,
    )
  }

  private val moreIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.MoreVert,
        contentDescription = null,
    )
  }

  private val manageAccountText: @Composable () -> Unit = {
    Text(text = tr("manage_account"))
  }

  private val gavelIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Gavel,
        contentDescription = null,
    )
  }

  private val verifiedIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Verified,
        contentDescription = null,
    )
  }

  private val deleteUserPostsText: @Composable () -> Unit = {
    Text(text = tr("delete_user_posts"))
  }

  private val deleteSweepIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.DeleteSweep,
        contentDescription = null,
    )
  }

  /**
   * The only entry that passes two literal strings to t2 instead of a key to tr, so changing this
   * text means editing both literals here.
   */
  private val rolePermissionsText: @Composable () -> Unit = {
    Text(text = t2("\uD83D\uDC6E الرتبة والصلاحيات", "\uD83D\uDC6E Role & permissions"))
  }

  private val adminPanelIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.AdminPanelSettings,
        contentDescription = null,
    )
  }

  /**
   * The icon is fixed at 18.dp with a 6.dp gap, tighter than addTopicButtonContent.
   * rejectButtonContent uses the same sizes, so the two buttons line up if both are changed
   * together.
   */
  private val approveButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Filled.Check,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
    )
    Spacer(modifier = Modifier.width(6.dp))
    Text(text = tr("approve"))
  }

  private val rejectButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Filled.Close,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
    )
    Spacer(modifier = Modifier.width(6.dp))
    Text(text = tr("reject"))
  }

  /**
   * Each getter returns the stored field rather than building a new lambda, so every call yields
   * the identical object and a composable receiving it sees an equal parameter each time.
   */
  fun getBroadcastTitle(): @Composable () -> Unit = broadcastTitle

  fun getBroadcastText(): @Composable () -> Unit = broadcastText

  fun getBroadcastConfirmTitle(): @Composable () -> Unit = broadcastConfirmTitle

  fun getBroadcastSendLabel(): @Composable RowScope.() -> Unit = broadcastSendLabel

  fun getBroadcastCancelLabel(): @Composable RowScope.() -> Unit = broadcastCancelLabel

  fun getMoveUpIcon(): @Composable () -> Unit = moveUpIcon

  fun getMoveDownIcon(): @Composable () -> Unit = moveDownIcon

  fun getDeleteIcon(): @Composable () -> Unit = deleteIcon

  fun getAddTopicButtonContent(): @Composable RowScope.() -> Unit = addTopicButtonContent

  fun getAddTopicTitle(): @Composable () -> Unit = addTopicTitle

  fun getTopicDialogOkLabel(): @Composable RowScope.() -> Unit = topicDialogOkLabel

  fun getTopicDialogCancelLabel(): @Composable RowScope.() -> Unit = topicDialogCancelLabel

  fun getViewPostLabel(): @Composable RowScope.() -> Unit = viewPostLabel

  fun getViewProfileLabel(): @Composable RowScope.() -> Unit = viewProfileLabel

  fun getStickerStoreLabel(): @Composable RowScope.() -> Unit = stickerStoreLabel

  /**
   * Returns the one label that sets its own color; a caller's own text color does not override it.
   */
  fun getMarkScamLabel(): @Composable RowScope.() -> Unit = markScamLabel

  fun getOkLabel(): @Composable RowScope.() -> Unit = okLabel

  fun getSearchLabel(): @Composable () -> Unit = searchLabel

  fun getSearchIcon(): @Composable () -> Unit = searchIcon

  fun getMoreIcon(): @Composable () -> Unit = moreIcon

  fun getManageAccountText(): @Composable () -> Unit = manageAccountText

  fun getGavelIcon(): @Composable () -> Unit = gavelIcon

  fun getVerifiedIcon(): @Composable () -> Unit = verifiedIcon

  fun getDeleteUserPostsText(): @Composable () -> Unit = deleteUserPostsText

  fun getDeleteSweepIcon(): @Composable () -> Unit = deleteSweepIcon

  fun getRolePermissionsText(): @Composable () -> Unit = rolePermissionsText

  fun getAdminPanelIcon(): @Composable () -> Unit = adminPanelIcon

  fun getApproveButtonContent(): @Composable RowScope.() -> Unit = approveButtonContent

  /**
   * Last of the pairs: each private field has exactly one getter of the same function type, so
   * adding content means adding both.
   */
  fun getRejectButtonContent(): @Composable RowScope.() -> Unit = rejectButtonContent
}
