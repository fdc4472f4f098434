package zone

/** Si c'est le compte propriétaire, lance Official.claim() (les erreurs sont ignorées). */
suspend fun claimOwnership() {
    if (!Repo.isOwner()) return
    // An exception from claim() is discarded and not rethrown here.
    runCatching { Official.claim() }
}
