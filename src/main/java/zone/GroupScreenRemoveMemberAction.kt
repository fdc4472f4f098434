/*
 * A handler that removes one member from the group by uid, run through groupScreenRun with the
 * screen's scope, busy flag and context.
 */
package zone

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class GroupScreenRemoveMemberAction(private val gid: String, private val member: GroupMember, private val scope: CoroutineScope, private val busy: MutableState<Boolean>, private val ctx: Context) : () -> Unit {
    override fun invoke() = groupScreenRun(scope, busy, ctx) { Repo.removeMember(gid, member.uid) }
}
