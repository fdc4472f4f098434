/*
 * Collector that publishes each emitted pack list as the produceState scope's value, replacing the
 * previous list.
 */
package zone

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

class StickerPanelPacksCollector(
    private val scope: ProduceStateScope<List<StickerPack>>,
) : FlowCollector<List<StickerPack>> {
    override suspend fun emit(value: List<StickerPack>) {
        scope.value = value
    }
}
