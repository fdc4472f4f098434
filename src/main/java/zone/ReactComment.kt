package zone

import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FieldValue
import kotlinx.coroutines.tasks.await

/**
 * Reacts to a comment: toggles [emoji] for [me]. A user holds one reaction
 * under the `reactions` map as "reactions.<uid>"; reacting again with the
 * current emoji removes it.
 */
private suspend fun reactComment(
    cur: String?, emoji: String,
    ref: DocumentReference, me: String
) {
    // The toggle relies on the caller's cur. The document is not read here.
    if (cur == emoji) {
        // The dotted path touches only this user's entry; other reactions in the map stay as they
        // are.
        ref.update("reactions.$me", FieldValue.delete()).await()
    } else {
        ref.update("reactions.$me", emoji).await()
    }
}
