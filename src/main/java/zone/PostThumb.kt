package zone

import kotlinx.coroutines.tasks.await

/** Stores the post's first image URL (or "" on failure) in the thumbs cache (calls Firestore). */
internal suspend fun loadPostThumb(postId: String) {
    // A failed read, missing images or non-string first entry all become null, cached as "".
    val url = runCatching {
        val doc = Repo.db.collection("posts").document(postId).get().await()
        (doc.get("images") as? List<*>)?.firstOrNull() as? String
    }.getOrNull()
    Repo.postThumbs[postId] = url.orEmpty()
}
