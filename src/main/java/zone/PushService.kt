package zone

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.app.RemoteInput
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import top.haider.hayzone.R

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

/** The push channels: messages alert loudly, other activity normally, "quiet" ones (quiet hours) make no sound. */
fun ensureChannels(ctx: Context) {
    ctx.getSystemService(NotificationManager::class.java)?.createNotificationChannels(listOf(
        NotificationChannel("messages", tr("nc_messages"), NotificationManager.IMPORTANCE_HIGH),
        NotificationChannel("activity", tr("notifications"), NotificationManager.IMPORTANCE_DEFAULT),
        NotificationChannel("quiet", tr("ns_quiet"), NotificationManager.IMPORTANCE_LOW)))
}

/** My settings as stored (a push may start the process before anything loaded them). */
private fun pushPrefs(): NotifPrefs { runBlocking { Push.loadPrefs() }; return Push.prefs.value }

/** Inside quiet hours now; from may be later than to (23 → 8 spans midnight). */
private fun quietNow(p: NotifPrefs): Boolean {
    val h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
    val f = p.quietFrom; val t = p.quietTo
    return f in 0..23 && t in 0..23 && if (f <= t) h in f until t else h >= f || h < t
}

/** Posts [b] as id [id]; a tap opens hassa://open/[path] (for account [acc]) in MainActivity's deep-link handler. */
private fun post(ctx: Context, id: Int, path: String, acc: String?, b: NotificationCompat.Builder) {
    val link = Uri.parse("hassa://open/$path" + if (acc.isNullOrBlank()) "" else "?acc=$acc")
    val open = PendingIntent.getActivity(ctx, id, Intent(Intent.ACTION_VIEW, link).setPackage(ctx.packageName),
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    ctx.getSystemService(NotificationManager::class.java)
        ?.notify(id, b.setSmallIcon(R.drawable.ic_stat_hassa).setColor(0xFF3A7D44.toInt()).setAutoCancel(true).setContentIntent(open).build())
}

/** A chat message (threadId, name, text, acc), added to the thread's conversation notification. */
fun showMessage(ctx: Context, d: Map<String, String>) {
    val p = pushPrefs()
    val tid = d["threadId"] ?: return
    if (!p.on("messages")) return
    val nid = tid.hashCode()
    val shown = ctx.getSystemService(NotificationManager::class.java)?.activeNotifications?.firstOrNull { it.id == nid }?.notification
    val style = shown?.let { NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(it) }
        ?: NotificationCompat.MessagingStyle(Person.Builder().setName(tr("you")).build())
    // FCM keeps "from" for itself, so the sender is the thread id's other uid.
    val from = d["from"] ?: tid.split("_").firstOrNull { it != d["acc"] }.orEmpty()
    style.addMessage(d["text"].orEmpty(), System.currentTimeMillis(), Person.Builder().setName(d["name"].orEmpty()).setKey(from).build())
    val channel = if (quietNow(p) && !p.quietAllowMessages) "quiet" else "messages"
    val b = NotificationCompat.Builder(ctx, channel).setStyle(style)
    // Reply and mark-read straight from the notification (NotifActionReceiver).
    val act = { a: String -> PendingIntent.getBroadcast(ctx, nid + a.hashCode(), Intent(ctx, NotifActionReceiver::class.java).setAction(a)
        .putExtra("threadId", tid).putExtra("to", from).putExtra("acc", d["acc"]), PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT) }
    b.addAction(NotificationCompat.Action.Builder(0, tr("reply"), act("reply"))
            .addRemoteInput(RemoteInput.Builder("hz_reply").setLabel(tr("write_reply")).build()).build())
        .addAction(0, tr("mark_read"), act("read"))
    // Chat heads: the chat floats as a bubble (BubbleActivity), which needs a long-lived shortcut for the person.
    if (Prefs.getChatHeads() && Build.VERSION.SDK_INT >= 30) {
        val sid = "chat_$from"
        ShortcutManagerCompat.pushDynamicShortcut(ctx, ShortcutInfoCompat.Builder(ctx, sid).setLongLived(true)
            .setShortLabel(d["name"].orEmpty().ifBlank { from }).setPerson(Person.Builder().setName(d["name"].orEmpty()).setKey(from).build())
            .setIntent(Intent(Intent.ACTION_VIEW, Uri.parse("hassa://open/chat/$from")).setPackage(ctx.packageName)).build())
        b.setShortcutId(sid).setBubbleMetadata(NotificationCompat.BubbleMetadata.Builder(
            PendingIntent.getActivity(ctx, nid, Intent(ctx, BubbleActivity::class.java).putExtra("uid", from).putExtra("acc", d["acc"]),
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT),
            IconCompat.createWithResource(ctx, R.drawable.ic_stat_hassa)).setDesiredHeight(600).build())
    }
    post(ctx, nid, "chat/$from", d["acc"], b)
}

/** A notification as stored in notifications/{uid}/items (type, fromUid, fromName, postId, text) plus acc. */
fun showNotif(ctx: Context, d: Map<String, String>) {
    val n = Repo.notifFrom(d["id"].orEmpty(), d)
    val p = pushPrefs()
    if (!p.on(notifCat(n.type))) return
    val path = when (val r = notifRoute(n)) {
        is Route.Chat -> "chat/${r.otherUid}"
        is Route.Group -> "group/${r.id}"
        is Route.PostDetail -> "post/${r.id}"
        is Route.Profile -> "profile/${r.uid}"
        else -> "notifications"
    }
    post(ctx, (n.id.ifBlank { path + n.type }).hashCode(), path, d["acc"],
        NotificationCompat.Builder(ctx, if (quietNow(p)) "quiet" else "activity")
            .setContentTitle("${n.fromName} ${notifVerb(n.type)}".trim()).setContentText(n.text))
}
