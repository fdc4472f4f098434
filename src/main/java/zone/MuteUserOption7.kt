package zone

// Thin wrapper over Repo.muteUser(uid, days).

suspend fun muteUserOption7(p: Profile) {
    // Fixed seven-day duration; the profile contributes only its uid.
    Repo.muteUser(p.uid, 7)
}
