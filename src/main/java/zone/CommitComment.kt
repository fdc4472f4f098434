package zone

import com.google.firebase.firestore.WriteBatch
import kotlinx.coroutines.tasks.await

/** commitComment: commits the prepared comment batch and waits for it to finish. */
suspend fun commitComment(batch: WriteBatch) = batch.commit().await()
