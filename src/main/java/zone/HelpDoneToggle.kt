/*
 * Writes the opposite of the passed snapshot's done flag; failures are discarded.
 */
package zone

suspend fun toggleHelpDone(req: Repo.HelpReq) {
    runCatching {
        Repo.setHelpDone(req.id, !req.done)
    }
}
