/*
 * Holds reusable composable lambdas as fields of one singleton, so each is created once and passed
 * by reference as a content slot. Most render a single Text from a tr key. The ones with a
 * RowScope receiver fit a Button's content slot, as verifyLockedNotice shows by passing
 * verifyAccountLabel to its Button. Two of the lambdas draw nothing.
 */
package zone

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

public object ComposableSingletonsPerks {
  internal val saveLabel: @Composable RowScope.() -> Unit = { 
    Text(text = tr("save"));
  }

  /**
   * The RowScope receiver lets this serve directly as Button content, which verifyLockedNotice
   * relies on.
   */
  internal val verifyAccountLabel: @Composable RowScope.() -> Unit = { 
    Text(text = tr("verify_account"));
  }

  /**
   * Stacks a bold notice, a 6dp gap and a button in a padded column; tapping the button calls
   * Nav.go with Route.RequestVerify.
   */
  internal val verifyLockedNotice: @Composable () -> Unit = { 
    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.Top) { 
      Text(text = "\uD83D\uDD12 " + tr("vs_locked"), fontWeight = FontWeight.Bold);
      Spacer(modifier = Modifier.height(6.dp));
      Button(onClick = { Nav.go(Route.RequestVerify) }, content = verifyAccountLabel);
    }
  }

  internal val customDaysLabel: @Composable () -> Unit = { 
    Text(text = tr("custom_days"));
  }

  internal val okLabel: @Composable RowScope.() -> Unit = { 
    Text(text = tr("ok"));
  }

  internal val banReasonLabel: @Composable () -> Unit = { 
    Text(text = tr("ban_reason"));
  }

  internal val wipeConfirmLabel: @Composable RowScope.() -> Unit = { 
    Text(text = tr("wipe_confirm"));
  }

  /**
   * Draws nothing, for slots that require a lambda but should stay blank.
   */
  internal val emptyContent: @Composable () -> Unit = { 
  }

  /**
   * The star is joined in front of the tr result, so it shows whatever the key returns.
   */
  internal val rateTradeLabel: @Composable RowScope.() -> Unit = { 
    Text(text = "⭐ " + tr("rate_trade"));
  }

  internal val tradePickWhoTitle: @Composable () -> Unit = { 
    Text(text = tr("trade_pick_who"));
  }

  /**
   * Emits nothing, the same as emptyContent, but is kept as its own field.
   */
  internal val emptyConfirmButton: @Composable () -> Unit = { 
  }

  internal val cancelLabel: @Composable RowScope.() -> Unit = { 
    Text(text = tr("cancel"));
  }

  internal val closeLabel: @Composable RowScope.() -> Unit = { 
    Text(text = tr("close"));
  }
}
