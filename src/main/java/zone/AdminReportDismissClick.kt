/*
 * Click handler that launches a report dismissal and writes a moderation log entry only if the
 * dismissal succeeds.
 */
package zone

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AdminReportDismissClick(
    private val scope: CoroutineScope,
    private val r: Report,
) : () -> Unit {
    override fun invoke() {
        // runCatching swallows failures, so the user sees no message.
        scope.launch { runCatching { Repo.dismissReport(r.id) }.onSuccess { Repo.modLog("dismiss_report", r.targetId, r.kind) } }
    }
}
