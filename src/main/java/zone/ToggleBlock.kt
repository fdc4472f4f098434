/*
 * Asks Repo to toggle blocking of the other user, discarding failures.
 */
package zone

suspend fun toggleBlock(otherUid: String) {
    runCatching { Repo.toggleBlock(otherUid) }
}
