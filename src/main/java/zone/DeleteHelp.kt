/*
 * Deletes a help request by id; any thrown error is silently discarded.
 */
package zone

suspend fun deleteHelp(req: Repo.HelpReq) {
    runCatching {
        Repo.deleteHelpRequest(req.id)
    }
}
