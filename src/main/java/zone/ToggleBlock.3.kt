/*
 * Asks Repo to toggle the block on a user, discarding any exception.
 */
package zone

suspend fun toggleBlock(targetUid: String) { runCatching { Repo.toggleBlock(targetUid) } }
