package zone

/** Toggle block state for [otherUid], fire-and-forget — failures are silent. */
suspend fun toggleBlock(otherUid: String) { runCatching { Repo.toggleBlock(otherUid) } }
