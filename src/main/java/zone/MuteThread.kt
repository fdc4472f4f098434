package zone

import android.content.Context

/** Sets the thread's mute time to `0` and toasts any failure. */
suspend fun unmuteThread(threadId: String, ctx: Context) {
    // Only a failure is reported. Success shows nothing, and no exception escapes.
    runCatching { Repo.setChatMute(threadId, 0L) }
        .onFailure { toast(ctx, it.errMsg()) }
}
