/*
 * Files a report of the given kind and target through Repo. It then toasts either the translated
 * reported message or the error text.
 */
package zone

import android.content.Context
import kotlinx.coroutines.CoroutineScope

internal class ReportAction(
    private val kind: String,
    private val targetId: String,
    private val postId: String,
    private val preview: String,
    private val full: String,
    private val ctx: Context,
) {

    suspend fun invoke(scope: CoroutineScope) {
        runCatching { Repo.report(kind, targetId, postId, preview, full) }
            .onSuccess { toast(ctx, tr("reported")) }
            .onFailure { toast(ctx, it.errMsg()) }
    }
}
