/*
 * Holds prebuilt composable lambdas as fields of one singleton object, for use as slot contents of
 * other composables. Because they are vals of an object, each lambda is created once and the same
 * instance is passed on every recomposition. Fields typed with a RowScope receiver fit slots that
 * lay their content out in a row, and the others fit plain slots. All visible text is looked up
 * through tr with a key.
 */
package zone

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Shared composable slot contents used by the More screens. */
object ComposableSingletonsMore {
  internal val `publishButtonLabel`: @Composable() (RowScope.() -> Unit) = {
    Text(
      text = tr("publish")
    )
  }
  internal val `cancelButtonLabel`: @Composable() (RowScope.() -> Unit) = {
    Text(
      text = tr("cancel")
    )
  }
  /**
   * A null contentDescription gives the icon no accessibility label of its own.
   */
  internal val `addIcon`: @Composable() (() -> Unit) = {
    Icon(
      imageVector = Icons.Filled.Add,
      contentDescription = null
    )
  }

  internal val `newRequestText`: @Composable() (() -> Unit) = {
    Text(
      text = tr("req_new")
    )
  }

  /**
   * Renders the same req_new text as newRequestText.
   */
  internal val `newRequestTitle`: @Composable() (() -> Unit) = {
    Text(
      text = tr("req_new")
    )
  }

  internal val `requestWhatTitle`: @Composable() (() -> Unit) = {
    Text(
      text = tr("req_what")
    )
  }

  internal val `requestHintText`: @Composable() (() -> Unit) = {
    Text(
      text = tr("req_hint")
    )
  }

  /**
   * Unlike addIcon, this icon carries the translated delete label for screen readers.
   */
  internal val `deleteIcon`: @Composable() (() -> Unit) = {
    Icon(
      imageVector = Icons.Filled.Delete,
      contentDescription = tr("delete")
    )
  }

  /**
   * Same output as deleteIcon.
   */
  internal val `deleteIconDesc`: @Composable() (() -> Unit) = {
    Icon(
      imageVector = Icons.Filled.Delete,
      contentDescription = tr("delete")
    )
  }

  /**
   * The escape is a UTF-16 surrogate pair that makes one character, placed before the translated
   * text with a space between them.
   */
  internal val `canHelpLabel`: @Composable() (RowScope.() -> Unit) = {
    Text(
      text = "\uD83D\uDE4B ${tr("req_can_help")}"
    )
  }
  /**
   * Passes the icon and the translated lb_empty message to EmptyState.
   */
  internal val `emptyState`: @Composable() (() -> Unit) = {
    EmptyState(Icons.Filled.EmojiEvents, tr("lb_empty"))
  }

  /**
   * The text colour is fixed to white rather than taken from the theme.
   */
  internal val `skipButtonLabel`: @Composable() (RowScope.() -> Unit) = {
    Text(
      text = tr("skip"),
      color = Color.White
    )
  }
  /**
   * In the row scope the icon, a 6 dp gap and the label sit side by side.
   */
  internal val `shareButtonContent`: @Composable() (RowScope.() -> Unit) = {
    Icon(
      imageVector = Icons.Filled.Share,
      contentDescription = null
    )
    Spacer(
      modifier = Modifier.width(6.dp)
    )
    Text(
      text = tr("share")
    )
  }
  internal val `closeButtonLabel`: @Composable() (RowScope.() -> Unit) = {
    Text(
      text = tr("close")
    )
  }
  internal val `shareProfileText`: @Composable() (() -> Unit) = {
    Text(
      text = tr("share_profile")
    )
  }

  internal val `refreshIcon`: @Composable() (() -> Unit) = {
    Icon(
      imageVector = Icons.Filled.Refresh,
      contentDescription = null
    )
  }

  /**
   * Bold weight sets this label apart from the other button labels here.
   */
  internal val `updateButtonLabel`: @Composable() (RowScope.() -> Unit) = {
    Text(
      text = tr("upd_btn"),
      fontWeight = FontWeight.Bold
    )
  }
}
