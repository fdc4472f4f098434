/*
 * Composes one clickable profile row: a full-width Surface inset by 4dp on every side, using the
 * theme's medium shape and surfaceContainer color, wrapping ProfileCardContent.
 */
package zone

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The handler from profileClick(profile) is remembered with profile as its key, so it is rebuilt
 * only when this index shows a different profile.
 */
internal class ProfileListItem(private val items: List<Profile>) { @Composable fun invoke(scope: LazyItemScope, index: Int) { val profile = items[index]; val containerColor = MaterialTheme.colorScheme.surfaceContainer; val shape = MaterialTheme.shapes.medium; val maxW = Modifier.fillMaxWidth(); val padding = Modifier.padding(horizontal = 4.dp, vertical = 4.dp); val modifier = maxW.then(padding); val onClick = remember(profile) { profileClick(profile) }; Surface(onClick = onClick, modifier = modifier, shape = shape, color = containerColor) { ProfileCardContent(profile) } } }
