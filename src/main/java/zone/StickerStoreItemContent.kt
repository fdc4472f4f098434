package zone

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.fillMaxWidth

import kotlinx.coroutines.CoroutineScope

/**
 * Draws one sticker pack per list index on a medium-shaped surface. It hands the shared scope,
 * context and the mine, deleting and reporting state on to StickerPackItemContent unchanged.
 */
internal class StickerStoreItemContent(
  private val items: List<StickerPack>,
  private val coroutineScope: CoroutineScope,
  private val ctx: Context,
  private val mine: State<Set<String>>,
  private val deleting: MutableState<StickerPack?>,
  private val reporting: MutableState<StickerPack?>
) {
  @Composable
  operator fun LazyItemScope.invoke(index: Int) {
    // Throws when index falls outside items.
    val pack = items[index]
    Surface(
      modifier = Modifier
        .fillMaxWidth(),
      shape = MaterialTheme.shapes.medium,
      color = MaterialTheme.colorScheme.surfaceContainer
    ) {
      StickerPackItemContent(
        pack,
        coroutineScope,
        ctx,
        mine,
        deleting,
        reporting
      ).Content()
    }
  }
}
