/*
 * Wraps an admin deletion of one rating as a no-argument callback that deletes in a coroutine and
 * toasts the outcome.
 */
package zone

import android.content.Context

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AdminDeleteRating(
    private val scope: CoroutineScope,
    private val uid: String,
    private val rating: Rating,
    private val ctx: Context,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // runCatching turns a thrown failure into an error toast instead of propagating it.
            runCatching { Repo.adminDeleteRating(uid, rating) }
                .onSuccess { toast(ctx, tr("done")) }
                .onFailure { toast(ctx, errMsg(it)) }
        }
    }
}
