/*
 * Accepts a thread via Repo, toasting any error; returns the Result.
 */
package zone

import android.content.Context

suspend fun acceptThreadAndReport(ctx: Context, threadId: String) = runCatching { Repo.acceptThread(threadId) }.onFailure { ctx.toast(it.errMsg()) }
