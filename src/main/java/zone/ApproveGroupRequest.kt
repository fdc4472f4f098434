/*
 * Approves a member's join request through Repo and toasts any failure instead of throwing.
 */
package zone

import android.content.Context

internal suspend fun approveGroupRequest(g: Group, m: GroupMember, ctx: Context) {
    runCatching { Repo.approveRequest(g, m) }.onFailure { toast(ctx, errMsg(it)) }
}
