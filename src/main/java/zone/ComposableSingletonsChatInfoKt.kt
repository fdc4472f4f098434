/*
 * Keeps composable lambdas for a chat-info screen as fields of one object, so each is built once
 * and the same instance is reused: three lazy-list headers that pass tr text to SectionTitle, back
 * and search icons, and a search hint.
 */
package zone

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Suppress("ObjectPropertyName")
internal object ComposableSingletonsChatInfo {
  internal val customizeSectionTitle: @Composable LazyItemScope.() -> Unit = @Composable { SectionTitle(tr("ci_customize")) }

  internal val privacySectionTitle: @Composable LazyItemScope.() -> Unit = @Composable { SectionTitle(tr("ci_privacy")) }

  internal val sharedSectionTitle: @Composable LazyItemScope.() -> Unit = @Composable { SectionTitle(tr("ci_shared")) }

  internal val backIcon: @Composable () -> Unit = @Composable {
    // A null contentDescription marks the icon as decorative, so screen readers announce nothing
    // for it.
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = null)
  }

  internal val searchIcon: @Composable () -> Unit = @Composable {
    Icon(imageVector = Icons.Filled.Search,
      contentDescription = null)
  }

  internal val searchHintText: @Composable () -> Unit = @Composable { Text(tr("ci_search_hint")) }
}
