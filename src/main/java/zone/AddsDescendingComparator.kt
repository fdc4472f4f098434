/*
 * Orders sticker packs by their adds count, largest first.
 */
package zone

class AddsDescendingComparator<T> : Comparator<StickerPack> { override fun compare(a: StickerPack, b: StickerPack): Int = b.adds.compareTo(a.adds) }
