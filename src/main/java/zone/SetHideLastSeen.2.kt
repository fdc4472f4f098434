package zone

import kotlinx.coroutines.tasks.await

// „Zuletzt online“ ausblenden: true = mein zuletzt-online wird verborgen.
suspend fun setHideLastSeen(uid: String, hide: Boolean) = Repo.db.collection("profiles").document(uid)
    .update("hideLastSeen", hide).await()
