package zone

import kotlinx.coroutines.tasks.await

// Mitgliederrolle setzen: nur das Feld "role" wird geändert, alle anderen bleiben unangetastet.
suspend fun setMemberRole(gid: String, memberUid: String, role: String) = Repo.db.collection("groups").document(gid).collection("members").document(memberUid).update("role", role).await()
