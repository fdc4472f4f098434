/*
 * Sends a reaction for the message through Repo, toasting any failure's message.
 */
package zone

import android.content.Context

suspend fun reactToMessage(
    threadId: String,
    message: Message,
    myReaction: String?,
    reaction: String,
    ctx: Context
) {
    // Example: current "like" and chosen "like" sends null; chosen "love" sends "love".
    runCatching {
        // Choosing the reaction already set clears it
        Repo.reactToMessage(threadId, message.id, if (myReaction == reaction) null else reaction)
    }.onFailure { toast(ctx, it.errMsg()) }
}
