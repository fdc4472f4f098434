/*
 * A handler that mutes one group member for the number of days passed in, run through
 * groupScreenRun with the shared busy flag.
 */
package zone

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class GroupScreenMuteAction(private val gid: String, private val member: GroupMember, private val ctx: Context, private val scope: CoroutineScope, private val busy: MutableState<Boolean>) : (Int) -> Unit {
    override fun invoke(days: Int) {
        // The toast runs only after muteMember returns without throwing.
        groupScreenRun(scope, busy, ctx) { Repo.muteMember(gid, member.uid, days); toast(ctx, tr("done")) }
    }
}
