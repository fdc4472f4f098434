package zone

import com.google.firebase.firestore.WriteBatch
import kotlinx.coroutines.tasks.await

/** accept: commits the prepared friend batch and waits for it to finish. */
suspend fun acceptFriendCommit(batch: WriteBatch) = batch.commit().await()
