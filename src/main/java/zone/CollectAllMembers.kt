/*
 * Streams up to 300 profiles as a live list, re-emitted on each snapshot; a listener error is
 * stored in Repo.error without emitting, and closing the flow removes the listener.
 */
package zone

import com.google.firebase.firestore.Query
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** Up to 300 member profiles, newest createdAt first. */
fun allMembers(): Flow<List<Profile>> = callbackFlow {
  val reg = Repo.db.collection("profiles").orderBy("createdAt", Query.Direction.DESCENDING).limit(300).addSnapshotListener { snap, e ->
    if (e != null) { Repo.error.value = e.message; return@addSnapshotListener }
    // Documents with no data are skipped rather than emitted as empty profiles.
    val list = (snap?.documents ?: emptyList()).mapNotNull { doc -> doc.data?.let { Repo.profileFrom(doc.id, it) } }
    trySend(list.sortedByDescending { it.createdAt })
  }
  awaitClose { reg.remove() }
}
