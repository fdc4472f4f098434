/*
 * Sends reaction t for the post, toasting any failure's error message.
 */
package zone

import android.content.Context

suspend fun reactWith(post: Post, t: String, ctx: Context) {
    runCatching { Repo.react(post.id, t, post.uid) }
        .onFailure { toast(ctx, it.errMsg()) }
}
