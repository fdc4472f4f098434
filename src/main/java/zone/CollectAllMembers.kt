package zone

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** Up to 300 member profiles, newest createdAt first. */
fun allMembers(): Flow<List<Profile>> = callbackFlow {
  val reg = Repo.db.collection("profiles").limit(300).addSnapshotListener { snap, e ->
    if (e != null) { Repo.error.value = e.message; return@addSnapshotListener }
    val list = (snap?.documents ?: emptyList()).mapNotNull { doc -> doc.data?.let { Repo.profileFrom(doc.id, it) } }
    // Sorting runs on the client after limit(300), so these are whichever 300 docs returned, not
    // the newest overall.
    trySend(list.sortedByDescending { it.createdAt })
  }
  awaitClose { reg.remove() }
}
