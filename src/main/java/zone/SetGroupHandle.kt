/*
 * Commits a caller-built Firestore write batch, suspending until it completes.
 */
package zone

import com.google.firebase.firestore.WriteBatch
import kotlinx.coroutines.tasks.await

suspend fun setGroupHandle(batch: WriteBatch) = batch.commit().await()
