/*
 * Declines a join request by group id and member uid, and toasts any failure.
 */
package zone

import android.content.Context

internal suspend fun declineGroupRequest(g: Group, m: GroupMember, ctx: Context) {
    runCatching { Repo.declineRequest(g.id, m.uid) }.onFailure { toast(ctx, errMsg(it)) }
}
