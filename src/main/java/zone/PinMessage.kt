/*
 * Pins or unpins via Repo, then toasts a translated confirmation or the failure's message.
 */
package zone

import android.content.Context

suspend fun pinMessage(threadId: String, message: Message, pin: Boolean, ctx: Context) {
    runCatching { Repo.setPinned(threadId, message.id, pin) }
        .onSuccess { toast(ctx, tr(if (pin) "msg_pinned" else "msg_unpinned")) }
        .onFailure { toast(ctx, it.errMsg()) }
}
