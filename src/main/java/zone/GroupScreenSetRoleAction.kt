/*
 * A handler that sets one member's role to the string passed in, run through groupScreenRun with
 * the shared scope, busy flag and context.
 */
package zone

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class GroupScreenSetRoleAction(private val gid: String, private val member: GroupMember, private val scope: CoroutineScope, private val busy: MutableState<Boolean>, private val ctx: Context) : (String) -> Unit {
    override fun invoke(role: String) = groupScreenRun(scope, busy, ctx) { Repo.setMemberRole(gid, member.uid, role) }
}
