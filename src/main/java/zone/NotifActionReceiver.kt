/*
 * Handles notification action broadcasts for a message thread. A "read" action marks the thread
 * read through Repo and cancels its notification. A "reply" action sends the RemoteInput text
 * through Repo, then re-posts the thread's notification with the reply added. The work runs on an
 * IO coroutine under goAsync, so the broadcast stays pending until finish is called. Notifications
 * are looked up and replaced by the thread id's hashCode.
 */
package zone

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.Person
import androidx.core.app.RemoteInput
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import top.haider.hayzone.R

class NotifActionReceiver : BroadcastReceiver() {
    override fun onReceive(ctx: Context, intent: Intent) {
        Prefs.init(ctx.applicationContext)
        // Intents without a threadId are dropped before goAsync is called, so no pending result is
        // left unfinished.
        val threadId = intent.getStringExtra("threadId") ?: return
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                when (intent.action) {
                    "read" -> {
                        // runCatching lets the notification be cancelled even if marking the
                        // thread read throws.
                        runCatching { Repo.markThreadRead(threadId) }
                        NotificationManagerCompat.from(ctx).cancel(threadId.hashCode())
                    }
                    "reply" -> {
                        // A missing RemoteInput result under "hz_reply" becomes an empty string,
                        // which the blank check below discards.
                        val text = RemoteInput.getResultsFromIntent(intent)
                            ?.getCharSequence("hz_reply")
                            ?.toString()
                            ?.trim()
                            .orEmpty()
                        val to = intent.getStringExtra("to").orEmpty()
                        val acc = intent.getStringExtra("acc").orEmpty()
                        val uid = FirebaseAuth.getInstance().currentUser?.uid
                        // never reply from an account other than the signed-in one
                        if (acc.isNotBlank() && uid != acc) {
                            NotificationManagerCompat.from(ctx).cancel(threadId.hashCode())
                            return@launch
                        }
                        // An empty reply or recipient sends nothing and leaves the notification as
                        // it is.
                        if (text.isBlank() || to.isBlank()) return@launch
                        Repo.sendMessage(threadId, to, "", text = text)

                        // Append the reply to the existing MessagingStyle
                        // notification and re-post it silently; it dismisses
                        // itself after 4 seconds.
                        val nid = threadId.hashCode()
                        val nm = ctx.getSystemService(NotificationManager::class.java)
                        // Only a notification still showing can be updated, so a dismissed
                        // notification means the reply is sent but nothing is re-posted.
                        val n = nm?.activeNotifications?.firstOrNull { it.id == nid }?.notification
                        val style = n
                            ?.let { NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(it) }
                        if (style == null || n == null) return@launch
                        // A null Person marks the added message as the device user's own in
                        // MessagingStyle.
                        style.addMessage(text, System.currentTimeMillis(), null as Person?)
                        val updated = NotificationCompat.Builder(ctx, "messages")
                            .setSmallIcon(R.drawable.ic_stat_hassa)
                            .setColor(0xFF3A7D44.toInt())
                            .setStyle(style)
                            .setOnlyAlertOnce(true)
                            .setAutoCancel(true)
                            .setContentIntent(n.contentIntent)
                            .setTimeoutAfter(4_000L)
                            .build()
                        NotificationManagerCompat.from(ctx).notify(nid, updated)
                    }
                }
            } catch (_: Exception) {
            } finally {
                // finish runs in finally, so the broadcast is released on success, early return or
                // a swallowed exception.
                pending.finish()
            }
        }
    }
}
