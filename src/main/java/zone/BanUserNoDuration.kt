package zone

import androidx.compose.runtime.MutableState

// Thin wrapper over Repo.banUser(uid, days=null, reason).

suspend fun banUserNoDuration(p: Profile, reason: MutableState<String>) {
    // Days is passed as an explicit null, unlike banUserWithReason, which forwards d.
    Repo.banUser(p.uid, null, reason.value)
}
