/*
 * Edits a message's text via Repo using its id; failures are toasted.
 */
package zone

import android.content.Context

suspend fun editMessageAndReport(ctx: Context, threadId: String, message: Message, text: String) = runCatching { Repo.editMessage(threadId, message.id, text) }.onFailure { ctx.toast(it.errMsg()) }
