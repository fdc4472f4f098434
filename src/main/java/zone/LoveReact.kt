/*
 * Reacts love on a post; failures are caught, never shown.
 */
package zone

suspend fun loveReact(post: Post) {
    runCatching { Repo.react(post.id, "love", post.uid) }
}
