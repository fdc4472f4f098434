/*
 * Clears a thread's nickname, ignores any failure, then calls onDone.
 */
package zone

internal suspend fun clearNick(thread: Thread, onDone: () -> Unit) {
  runCatching { Repo.setNick(thread.id, "") }
  onDone()
}
