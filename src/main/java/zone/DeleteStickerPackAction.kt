/*
 * Suspending action that calls Repo.deleteStickerPack for its pack and shows any failure as a
 * toast.
 */
package zone

import android.content.Context

class DeleteStickerPackAction(
    private val pack: StickerPack,
    private val context: Context,
) {

    suspend operator fun invoke() {
        runCatching { Repo.deleteStickerPack(pack.id) }.onFailure {
            toast(context, errMsg(it))
        }
    }
}
