/*
 * Same as deleteHelp: deletes by id and discards any failure.
 */
package zone

suspend fun removeHelp(req: Repo.HelpReq) {
    runCatching {
        Repo.deleteHelpRequest(req.id)
    }
}
