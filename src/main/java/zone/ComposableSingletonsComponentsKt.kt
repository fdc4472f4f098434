/*
 * Keeps shared composable lambdas as fields of one object: a back icon labelled with tr text, an
 * empty actions slot and a translated cancel label for RowScope content.
 */
package zone

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Suppress("ObjectPropertyName")
internal object ComposableSingletonsComponents {
  internal val backIcon: @Composable () -> Unit = @Composable {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = tr("back"))
  }

  /**
   * The empty body draws nothing, for slots that require an actions lambda but have no actions to
   * show.
   */
  internal val emptyActions: @Composable RowScope.() -> Unit = @Composable {}

  internal val cancelLabel: @Composable RowScope.() -> Unit = @Composable { Text(tr("cancel")) }
}
