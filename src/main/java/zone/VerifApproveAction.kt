/*
 * Approves a verification request, then writes a moderation log entry and shows a success toast,
 * or toasts the error message.
 */
package zone

import android.content.Context
import kotlinx.coroutines.CoroutineScope

internal class VerifApproveAction(private val req: VerifReq, private val context: Context) {
    suspend fun invoke(scope: CoroutineScope) {
        try {
            Repo.approveVerif(req)
        } catch (e: Throwable) {
            toast(context, e.message ?: "")
            // Returning on failure skips both the mod log and the success toast.
            return
        }
        Repo.modLog(
            "approve_verify", req.uid
        )
        toast(context, tr("verified_done"))
    }
}
