package zone

/** Makes sure the signed-in user has a profile; on failure records the message
 *  and clears `ensuringFor` so a later bind can try again. */
suspend fun bindMineEnsure() {
  // Every exception is caught here, so callers never see ensureProfile failures.
  runCatching { Repo.ensureProfile() }
    .onSuccess { Repo.profileError.value = null }
    .onFailure {
      Repo.profileError.value = it.message
      Repo.ensuringFor = null
    }
}
