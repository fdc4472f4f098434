/*
 * Wraps rejectVerifCoroutine as a no-argument callback, launching it in the given scope so that
 * invoking returns immediately.
 */
package zone

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class VerifRejectLauncher(
    private val scope: CoroutineScope,
    private val req: VerifReq,
    private val ctx: Context,
) : () -> Unit {

    override fun invoke() {
        scope.launch {
            rejectVerifCoroutine(req, ctx)
        }
    }
}
