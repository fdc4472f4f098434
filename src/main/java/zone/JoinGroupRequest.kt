/*
 * Sets requests document u to the caller's card plus the trimmed answer, cut to 300 characters; a
 * repeat overwrites it.
 */
package zone

import com.google.firebase.firestore.DocumentReference
import kotlinx.coroutines.tasks.await

internal suspend fun joinGroupRequest(gRef: DocumentReference, u: String, answer: String) =
    gRef.collection("requests").document(u).set(Repo.myCard() + mapOf("answer" to answer.trim().take(300))).await()
