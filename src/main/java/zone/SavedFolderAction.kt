/*
 * Saves a post into the named folder through Repo, and shows any thrown error as a toast.
 */
package zone

import android.content.Context

internal suspend fun saveToFolder(pid: String, folder: String, ctx: Context) {
    runCatching { Repo.setSavedFolder(pid, folder) }
        .onFailure { toast(ctx, errMsg(it)) }
}
