package zone

import android.content.Context

/** Mutes the thread until [until] and toasts the outcome. */
suspend fun muteThreadUntil(thread: zone.Thread, until: Long, ctx: Context) {
    // Exactly one toast shows, either the confirmation or the error message.
    runCatching { Repo.setChatMute(thread.id, until) }
        .onSuccess { toast(ctx, tr("muted_done_chat")) }
        .onFailure { toast(ctx, it.errMsg()) }
}
