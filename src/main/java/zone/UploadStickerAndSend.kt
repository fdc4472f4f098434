/*
 * Uploads keyboard media, then sends the returned value as a sticker-type message in the thread;
 * an upload failure is toasted and nothing is sent.
 */
package zone

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

suspend fun uploadStickerAndSend(scope: CoroutineScope, ctx: Context, uri: Uri, mime: String, replyToState: MutableState<Message?>, threadId: String, otherUid: String, otherState: State<Profile?>, textState: MutableState<String>) {
    // send runs inside onSuccess, outside runCatching, so exceptions it throws reach the caller.
    runCatching { uploadKeyboardMedia(ctx, uri, mime) }
        .onSuccess { uploaded -> send(scope, replyToState, threadId, otherUid, ctx, otherState, textState, type = "sticker", mediaUrl = uploaded) }
        .onFailure { ctx.toast(it.errMsg()) }
}
