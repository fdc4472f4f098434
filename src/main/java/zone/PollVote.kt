/*
 * Votes for option i on the post, turning any thrown error into a toast.
 */
package zone

import android.content.Context

internal suspend fun pollVote(post: Post, i: Int, ctx: Context) {
    try {
        Repo.vote(post.id, i)
    } catch (e: Throwable) {
        toast(ctx, errMsg(e))
    }
}
