package zone

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

// Row content for the account's post list.
internal fun accountItemContent(items: List<Post>, cfg: State<AppConfig>): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val p = items[index]
    zone.PostCard(p, cfg.value)
}
