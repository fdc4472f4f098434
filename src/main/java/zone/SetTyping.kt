/*
 * Reports typing in the thread; exceptions from Repo reach the caller.
 */
package zone

suspend fun setTyping(threadId: String) {
    Repo.setTyping(threadId)
}
