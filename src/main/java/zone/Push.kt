package zone

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.pm.ShortcutManagerCompat
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.messaging.FirebaseMessaging
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * Per-user device registry + notification preferences backed by Firestore:
 *   devices/{uid} = { tokens: [...], prefs: { key: bool, ... }, quietFrom, quietTo,
 *                     quietAllowMessages, tz: minutes, updatedAt }
 * Tokens are stored as an ARRAY (arrayUnion) so a user with several phones
 * can receive pushes on all of them.
 */
object Push {
    /**
     * SupervisorJob keeps one failed launch from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val db get() = FirebaseFirestore.getInstance()

    /** Local prefs state (full map). */
    val prefs = MutableStateFlow(NotifPrefs())

    /** Current device timezone offset in MINUTES (e.g. -240 for EDT). */
    private fun tzMinutes(): Int = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60_000

    /** Call after sign-in. Registers token + loads prefs. */
    fun register() {
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return
        scope.launch {
            runCatching {
                val token = FirebaseMessaging.getInstance().token.await()
                // merge creates the document if needed and keeps prefs and other tokens. tz is
                // refreshed on each sign-in.
                db.collection("devices").document(uid).set(
                    mapOf("tokens" to FieldValue.arrayUnion(token),
                        "tz" to tzMinutes(), "updatedAt" to System.currentTimeMillis()),
                    SetOptions.merge()
                ).await()
            }
            // Runs even when the token write fails, since runCatching swallows that error.
            loadPrefs()
        }
    }

    /** Dismiss all notifications and dynamic shortcuts on this device. */
    fun clearAccountUi() {
        // Does nothing until appCtx has been set, which MainActivity does at start and PushService when a message arrives.
        val ctx = appCtx ?: return
        runCatching { NotificationManagerCompat.from(ctx).cancelAll() }
        runCatching { ShortcutManagerCompat.removeAllDynamicShortcuts(ctx) }
    }

    /**
     * Volatile because it is written on the messaging thread and read from others.
     */
    @Volatile var appCtx: Context? = null

    /** Token refresh. Saves (arrayUnion) against the signed-in user if any. */
    fun saveToken(token: String) {
        // A refreshed token is dropped while signed out. register() stores the current token after
        // sign-in.
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return
        scope.launch {
            runCatching {
                db.collection("devices").document(uid).set(
                    mapOf("tokens" to FieldValue.arrayUnion(token), "tz" to tzMinutes()),
                    SetOptions.merge()
                ).await()
            }
        }
    }

    /** Remove THIS device's token (e.g. on sign-out) so it stops getting pushes. */
    suspend fun unregister() {
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return
        runCatching {
            val token = FirebaseMessaging.getInstance().token.await()
            // update fails if the document does not exist, and runCatching swallows that failure.
            db.collection("devices").document(uid).update("tokens", FieldValue.arrayRemove(token)).await()
        }
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun loadPrefs() {
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return
        runCatching {
            val snap = db.collection("devices").document(uid).get().await()
            val map = (snap.get("prefs") as? Map<String, Any?>)?.mapValues { it.value != false } ?: emptyMap()
            // A push is allowed unless its key is explicitly false.
            prefs.value = NotifPrefs(
                prefs = map,
                quietFrom = (snap.getLong("quietFrom") ?: -1L).toInt(),
                quietTo = (snap.getLong("quietTo") ?: -1L).toInt(),
                quietAllowMessages = snap.getBoolean("quietAllowMessages") ?: true
            )
        }
    }

    suspend fun savePrefs(np: NotifPrefs) {
        // Unlike the other calls, this throws when signed out. Firestore errors also reach the
        // caller.
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: error("not signed in")
        // Set before the write, so if the write fails the local state is ahead of Firestore.
        prefs.value = np
        db.collection("devices").document(uid).set(
            mapOf("prefs" to np.prefs, "quietFrom" to np.quietFrom, "quietTo" to np.quietTo,
                "quietAllowMessages" to np.quietAllowMessages, "tz" to tzMinutes()),
            SetOptions.merge()
        ).await()
    }
}
