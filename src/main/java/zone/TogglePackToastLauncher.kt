/*
 * Callback that launches Repo.togglePack for its pack and toasts the sp_added text once it
 * succeeds.
 */
package zone

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class TogglePackToastLauncher(
    private val scope: CoroutineScope,
    private val pack: StickerPack,
    private val context: Context,
) : () -> Unit {

    override fun invoke() {
        scope.launch {
            // A failure is caught and shows nothing; only success reaches the toast.
            runCatching { Repo.togglePack(pack.id) }
                .onSuccess { toast(context, tr("sp_added")) }
        }
    }
}
