package zone

import com.google.firebase.auth.FirebaseUser
import kotlinx.coroutines.tasks.await

/** Cerere de verificare: se scrie in verifRequests/{uid}. */
suspend fun requestVerification(u: FirebaseUser, data: Map<String, Any>) {
    // One request per user: a new one fully replaces the old.
    Repo.db.collection("verifRequests").document(u.uid).set(data).await()
}
