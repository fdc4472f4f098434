package zone

// Thin wrapper over Repo.muteUser(uid, days).

suspend fun muteUserOption1(p: Profile) {
    // Fixed one-day duration; the caller supplies only the profile.
    Repo.muteUser(p.uid, 1)
}
