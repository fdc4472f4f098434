package zone

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Suppress("ObjectPropertyName")
internal object `ComposableSingletons$ComponentsKt` {
  /**
   * This back icon carries a translated label that accessibility services can read.
   */
  internal val `lambda$-115868106`: @Composable () -> Unit = @Composable {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = tr("back"))
  }

  /**
   * Draws nothing; it fills a RowScope slot with an empty body.
   */
  internal val `lambda$10469566`: @Composable RowScope.() -> Unit = @Composable {}

  internal val `lambda$-760929375`: @Composable RowScope.() -> Unit = @Composable { Text(tr("cancel")) }
}
