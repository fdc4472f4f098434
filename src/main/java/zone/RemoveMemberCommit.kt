package zone

import com.google.firebase.firestore.WriteBatch
import kotlinx.coroutines.tasks.await

/** Stergerea unui membru dintr-un grup: trimite batch-ul pregatit. */
suspend fun removeMemberCommit(batch: WriteBatch) { batch.commit().await() }
