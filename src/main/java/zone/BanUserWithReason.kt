package zone

import androidx.compose.runtime.MutableState

// Thin wrapper over Repo.banUser(uid, days, reason).

suspend fun banUserWithReason(p: Profile, d: Int, reason: MutableState<String>) {
    // reason.value is read once here; later edits to the state aren't sent.
    Repo.banUser(p.uid, d, reason.value)
}
