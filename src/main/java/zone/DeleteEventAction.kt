/*
 * Deletes an event by its id, toasting any failure's message.
 */
package zone

import android.content.Context

suspend fun deleteEventAction(initial: GameEvent, ctx: Context) {
    runCatching { Repo.deleteEvent(initial.id) }.onFailure { toast(ctx, errMsg(it)) }
}
