package zone

// Second entry point to Repo.extendVerif.

suspend fun extendVerifSecond(p: Profile, d: Int) {
    // Same call as extendVerifFirst; both forward d to Repo unchanged.
    Repo.extendVerif(p.uid, d)
}
