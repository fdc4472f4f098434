/*
 * Toggles the saved state of the post, and any failure shows no message.
 */
package zone

internal suspend fun toggleSaveFromCard(post: Post) {
    runCatching { Repo.toggleSave(post.id) }
}
