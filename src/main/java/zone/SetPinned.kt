package zone

import com.google.firebase.firestore.FieldValue
import kotlinx.coroutines.tasks.await

// Nachricht an- oder abpinnen (Liste "pinned" im Thread).
suspend fun setPinned(threadId: String, pin: Boolean, msgId: String) = Repo.db.collection("threads").document(threadId)
    .update("pinned", if (pin) FieldValue.arrayUnion(msgId) else FieldValue.arrayRemove(msgId)).await()
