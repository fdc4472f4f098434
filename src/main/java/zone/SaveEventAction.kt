/*
 * Saves an event, then toasts either a translated confirmation or the failure's message.
 */
package zone

import android.content.Context

suspend fun saveEventAction(event: GameEvent, ctx: Context) {
    runCatching { Repo.saveEvent(event) }
        .onSuccess { toast(ctx, tr("saved")) }
        .onFailure { toast(ctx, errMsg(it)) }
}
