package zone

import android.content.Context

// Clears a thread through Repo.clearThread and drops its pin if it was pinned.
// Calls onDone(true) on success; on failure shows the error as a toast and calls onDone(false).
suspend fun deleteThread(thread: Thread, onDone: (Boolean) -> Unit, ctx: Context) {
    // The guard lets the toggle run only for a thread that is currently pinned.
    runCatching { Repo.clearThread(thread.id) }
        .onSuccess {
            if (thread.id in Prefs.pinnedChats.value) Prefs.togglePinChat(thread.id)
            onDone(true)
        }
        .onFailure { toast(ctx, errMsg(it)); onDone(false) }
}
