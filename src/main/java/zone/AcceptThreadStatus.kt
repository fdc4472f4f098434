package zone

import kotlinx.coroutines.tasks.await

/** accept a thread: sets its `status` to "accepted". */
suspend fun acceptThreadStatus(threadId: String): Any? = Repo.db.collection("threads").document(threadId).update("status","accepted").await()
