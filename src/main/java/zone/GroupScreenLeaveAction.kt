/*
 * A suspend action that asks Repo to leave the group with this id.
 */
package zone

internal class GroupScreenLeaveAction(private val gid: String) : suspend () -> Unit {
    override suspend fun invoke() { Repo.leaveGroup(gid) }
}
