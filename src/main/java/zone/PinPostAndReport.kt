/*
 * Calls Official.pin with the post id and h, then toasts success or the error message.
 */
package zone

import android.content.Context

internal suspend fun pinAndToast(post: Post, h: Int, ctx: Context) {
    runCatching { Official.pin(post.id, h) }
        .onSuccess { toast(ctx, tr("done")) }
        .onFailure { toast(ctx, errMsg(it)) }
}
