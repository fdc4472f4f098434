package zone

// Thin wrapper over Repo.revokeVerif.

suspend fun revokeUserVerif(p: Profile) {
    // Uses only p.uid; the caller's Profile object is not updated here.
    Repo.revokeVerif(p.uid)
}
