/*
 * Rejects a verification request when invoked as a no-argument callback, launching a coroutine
 * that logs the moderation on success and toasts the error otherwise.
 */
package zone

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class VerifRejectAction(
    private val scope: CoroutineScope,
    private val req: VerifReq,
    private val ctx: Context
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            runCatching { Repo.rejectVerif(req) }
                .onSuccess {
                    // Logged only after the rejection call returns without throwing.
                    Repo.modLog("reject_verify", req.uid)
                }
                .onFailure { e: Throwable ->
                    toast(ctx, e.message ?: "")
                }
        }
    }
}
