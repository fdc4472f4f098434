package zone

import android.content.Context

suspend fun deletePost(post: Post, ctx: Context) {
    runCatching { Repo.deletePost(post) }
        .onSuccess {
            // Only deletions of other users' posts are moderation actions
            if (post.uid != Repo.uid) {
                // Text is cut to 80 characters; a modLog failure escapes uncaught.
                Repo.modLog("delete_post", post.uid, post.text.take(80))
            }
        }
        .onFailure { toast(ctx, it.message.orEmpty()) }
}
