/*
 * Marks the message opened via Repo; failures are silently discarded.
 */
package zone

suspend fun markMessageOpened(threadId: String, message: Message) {
    runCatching { Repo.markOnceOpened(threadId, message.id) }
}
