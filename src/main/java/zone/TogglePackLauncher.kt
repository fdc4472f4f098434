/*
 * Callback that launches Repo.togglePack for its pack in the given scope, returns at once and
 * drops failures.
 */
package zone

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class TogglePackLauncher(
    private val scope: CoroutineScope,
    private val pack: StickerPack,
) : () -> Unit {

    override fun invoke() {
        scope.launch { runCatching { Repo.togglePack(pack.id) } }
    }
}
