package zone

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each lambda is held in an object property, so every caller gets the same instance rather than a
 * new one per composition.
 */
@Suppress("ObjectPropertyName")
internal object `ComposableSingletons$ChatInfoKt` {
  internal val `lambda$1003633236`: @Composable LazyItemScope.() -> Unit = @Composable { SectionTitle(tr("ci_customize")) }

  internal val `lambda$-1053593548`: @Composable LazyItemScope.() -> Unit = @Composable { SectionTitle(tr("ci_privacy")) }

  internal val `lambda$1295973424`: @Composable LazyItemScope.() -> Unit = @Composable { SectionTitle(tr("ci_shared")) }

  /**
   * A null contentDescription marks the icon as decorative, so accessibility services skip it.
   */
  internal val `lambda$2088136933`: @Composable () -> Unit = @Composable {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = null)
  }

  internal val `lambda$620138760`: @Composable () -> Unit = @Composable {
    Icon(imageVector = Icons.Filled.Search,
      contentDescription = null)
  }

  internal val `lambda$752462505`: @Composable () -> Unit = @Composable { Text(tr("ci_search_hint")) }
}
