/*
 * Click handler that, in one coroutine, marks the report's target as confirmed scam, closes the
 * report and logs the action, then toasts either success or the error.
 */
package zone

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AdminReportMarkScamClick(
    private val scope: CoroutineScope,
    private val r: Report,
    private val ctx: Context,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            runCatching {
                // Ziel als Scam markieren UND Meldung schließen
                Repo.setScamConfirmed(r.targetId, true)
                // Runs only after setScamConfirmed returns, so if that call throws, the report
                // stays open and nothing is logged.
                Repo.dismissReport(r.id)
                // The kind is logged as "report", not r.kind.
                Repo.modLog("mark_scam", r.targetId, "report")
            }.onSuccess { toast(ctx, tr("done")) }
                .onFailure { toast(ctx, errMsg(it)) }
        }
    }
}
