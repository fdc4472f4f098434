package zone

import android.content.Context
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

// ─── FCM token + receiver ───────────────────────────────────────────────────

class PushService : FirebaseMessagingService() {
    override fun onNewToken(token: String) { Push.saveToken(token) }
    override fun onMessageReceived(msg: RemoteMessage) {
        // Runs before anything is shown, since a message can arrive before the app has set this
        // up.
        Prefs.init(applicationContext)
        Push.appCtx = applicationContext
        val ctx: Context = this
        ensureChannels(ctx)
        val d = msg.data
        // A missing or unknown kind shows nothing.
        when (d["kind"]) {
            "msg" -> showMessage(ctx, d)
            "notif" -> showNotif(ctx, d)
        }
    }
}
