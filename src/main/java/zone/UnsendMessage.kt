/*
 * Unsends the message via Repo, toasting only on failure, not success.
 */
package zone

import android.content.Context

suspend fun unsendMessage(threadId: String, message: Message, ctx: Context) {
    runCatching { Repo.unsendMessage(threadId, message.id) }
        .onFailure { toast(ctx, it.errMsg()) }
}
