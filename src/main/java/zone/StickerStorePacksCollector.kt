package zone

import androidx.compose.runtime.ProduceStateScope

import kotlinx.coroutines.flow.FlowCollector

/**
 * A {@link FlowCollector} that collects the pack list of the sticker store and stores it to a
 * {@link ProduceStateScope}.
 *
 * @param[produceStateScope] The scope in which the user interface is mutated according to the
 *                           changes in sticker packs
 */
internal class StickerStorePacksCollector(
  private val produceStateScope: ProduceStateScope<List<StickerPack>>
) : FlowCollector<List<StickerPack>> {
  override suspend fun emit(value: List<StickerPack>): Unit {
    // Each emission replaces the whole list, so the state always holds the last list emitted.
    produceStateScope.value = value
  }
}
