/*
 * Clears a post's reports, then logs the restore, or toasts the failure.
 */
package zone

import android.content.Context

suspend fun restorePost(post: Post, ctx: Context) {
    runCatching {
        Repo.clearReports(post.id)
    }.onSuccess {
        Repo.modLog("restore_post", post.uid, post.text.take(80))
    }.onFailure {
        toast(ctx, it.errMsg())
    }
}
