package zone

// Extends the verification of the profile's user by d.

suspend fun extendVerifFirst(p: Profile, d: Int) {
    // d is passed unchecked, so zero or negative values reach Repo as given.
    Repo.extendVerif(p.uid, d)
}
