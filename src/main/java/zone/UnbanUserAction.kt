package zone

// Thin wrapper over Repo.unbanUser.

suspend fun unbanUserAction(p: Profile) {
    // Only p.uid is sent; other Profile fields do not affect this call.
    Repo.unbanUser(p.uid)
}
