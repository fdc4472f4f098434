package zone

// Flips the profile's scam-confirmed flag via Repo.setScamConfirmed.

suspend fun toggleScamConfirmed(p: Profile) {
    // The new value is negated from the snapshot in p, so a stale p writes a stale result.
    Repo.setScamConfirmed(p.uid, !p.scamConfirmed)
}
