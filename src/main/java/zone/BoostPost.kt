/*
 * Boosts a post via Repo, then toasts a confirmation or the error.
 */
package zone

import android.content.Context

suspend fun boostPost(post: Post, ctx: Context) {
    runCatching { Repo.boostPost(post) }
        .onSuccess { toast(ctx, tr("boost_done")) }
        .onFailure { toast(ctx, it.errMsg()) }
}
