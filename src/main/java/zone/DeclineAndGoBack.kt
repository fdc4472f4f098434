/*
 * Declines a thread via Repo, toasts any error, then goes back regardless.
 */
package zone

import android.content.Context

suspend fun declineAndGoBack(chatNav: ChatNav, ctx: Context, threadId: String) { runCatching { Repo.declineThread(threadId) }.onFailure { ctx.toast(it.errMsg()) }; chatNav.back() }
