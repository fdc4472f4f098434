package zone

import kotlinx.coroutines.tasks.await

/** add-event: writes a new gevents doc under the group (title trimmed, max 120 chars). */
suspend fun addGroupEventWrite(gid: String, title: String, at: Long, user: String) = Repo.db.collection("groups").document(gid).collection("gevents").document().set(mapOf("title" to title.trim().take(120), "at" to at, "createdBy" to user, "createdAt" to System.currentTimeMillis(), "reminded" to false)).await()
