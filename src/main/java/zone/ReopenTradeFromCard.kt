/*
 * Reopens the post's trade through Repo, and any failure becomes an error toast.
 */
package zone

import android.content.Context

internal suspend fun reopenTradeFromCard(post: Post, ctx: Context) {
    runCatching { Repo.reopenTrade(post) }.onFailure { toast(ctx, errMsg(it)) }
}
