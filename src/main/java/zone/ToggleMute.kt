/*
 * Asks Repo to toggle muting a user, discarding any exception.
 */
package zone

suspend fun toggleMute(targetUid: String) { runCatching { Repo.toggleMute(targetUid) } }
