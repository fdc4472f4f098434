/*
 * Collects a flow of sticker pack lists by writing each emitted list into a produceState scope's
 * value.
 */
package zone

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

internal class PacksCollector<T>(private val scope: ProduceStateScope<List<StickerPack>>) :
    FlowCollector<List<StickerPack>> {
    override suspend fun emit(value: List<StickerPack>) { scope.value = value }
}
