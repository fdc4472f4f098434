package zone

import com.google.firebase.firestore.FieldValue
import kotlinx.coroutines.tasks.await

// Nickname pro Chat: leerer String/Blank löscht ihn.
suspend fun setNick(threadId: String, uid: String, value: String) =
    Repo.db.collection("threads").document(threadId).update("nick.$uid", if (value.isBlank()) FieldValue.delete() else value).await()
