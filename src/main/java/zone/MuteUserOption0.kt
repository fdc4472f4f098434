package zone

// Thin wrapper over Repo.muteUser(uid, days).

suspend fun muteUserOption0(p: Profile) {
    // Passes zero days; Repo.muteUser decides what a zero duration means.
    Repo.muteUser(p.uid, 0)
}
