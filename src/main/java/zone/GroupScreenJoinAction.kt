/*
 * A suspend action that asks Repo to join the given group as userId.
 */
package zone

internal class GroupScreenJoinAction(private val group: Group, private val userId: String) : suspend () -> Unit {
    override suspend fun invoke() { Repo.joinGroup(group, userId) }
}
