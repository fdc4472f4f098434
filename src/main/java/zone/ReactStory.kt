package zone

import com.google.firebase.auth.FirebaseUser
import kotlinx.coroutines.tasks.await

/** Emoji-reactie la un status: isi scrie propria vedere (stories/{id}/views/{uid})
 *   si poarta reactia (cel mult 8 caractere). */
suspend fun reactStory(story: Story, me: FirebaseUser, p: Profile?, emoji: String) {
    // set replaces the whole view document, so a new reaction overwrites the earlier reaction and
    // time.
    val ref = Repo.db.collection("stories").document(story.id).collection("views").document(me.uid)
    ref.set(mapOf("at" to System.currentTimeMillis(), "name" to (p?.display() ?: ""),
        "avatar" to (p?.avatar ?: ""), "reaction" to emoji.take(8))).await()
}
