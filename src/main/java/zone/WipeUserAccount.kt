package zone

// Thin wrapper over Repo.wipeAccount.

suspend fun wipeUserAccount(p: Profile) {
    // Suspends until Repo.wipeAccount returns; only p.uid is passed.
    Repo.wipeAccount(p.uid)
}
