package zone

import com.google.firebase.firestore.WriteBatch
import kotlinx.coroutines.tasks.await

/** accept-request: commits the prepared batch and waits for it to finish. */
suspend fun approveRequestCommit(batch: WriteBatch) = batch.commit().await()
