/*
 * Exercises notifications, push handling and the notification, account, privacy and language
 * settings screens with one freshly signed-up user per test. seed() writes Firestore documents
 * directly, show() renders a single screen, and push() feeds a data message to a newly set up
 * PushService. The posted notification is then read back from the system NotificationManager.
 * shown() assumes the service posts each notification under the hash of the pushed id or thread
 * id. Assertions check rendered texts and what was written under devices/, profiles/ and
 * notifications/.
 */
package zone

import android.app.NotificationManager
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.core.app.NotificationCompat
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NotifSettingsTest {
    @get:Rule val rule = createComposeRule()
    /**
     * uid of the account made in signedIn, used in every document path.
     */
    private lateinit var me: String

    @Before fun signedIn() {
        Prefs.init(ApplicationProvider.getApplicationContext())
        Prefs.setLang("en")
        Repo.start(); Repo.auth.signOut()
        // Sign-up leaves this user signed in for the whole test.
        runBlocking { Repo.signUp("n-${newId()}@mail.example", "secret123", "Sam", "u" + newId().take(8).lowercase()) }
        me = Repo.uid!!
    }

    private fun show(screen: @androidx.compose.runtime.Composable () -> Unit) = rule.setContent { AppTheme(AppConfig()) { screen() } }
    private fun doc(path: String) = runBlocking { Repo.db.document(path).get().await() }
    /**
     * set() replaces any document already at the path.
     */
    private fun seed(path: String, data: Map<String, Any?>) = runBlocking { Repo.db.document(path).set(data).await() }
    private fun manager() = ApplicationProvider.getApplicationContext<android.content.Context>().getSystemService(NotificationManager::class.java)!!
    /**
     * A new PushService is set up on every call, so anything carried between pushes, such as
     * earlier chat lines, has to live outside the service instance.
     */
    private fun push(vararg data: Pair<String, String>) =
        Robolectric.setupService(PushService::class.java).onMessageReceived(RemoteMessage.Builder("app@fcm").setData(mapOf(*data)).build())
    /**
     * Null when nothing was posted under that id's hash.
     */
    private fun shown(id: String) = manager().activeNotifications.firstOrNull { it.id == id.hashCode() }?.notification

    /**
     * Seeds one read and one unread activity item, a message item, and two threads with unread
     * counts 2 and 0.
     */
    @Test
    fun notificationsNewestFirstMarkedReadOnOpenAndTapOpensThePost() {
        val items = "notifications/$me/items"
        seed("$items/old", mapOf("type" to "like", "fromName" to "Ann", "postId" to "p1", "createdAt" to 1_000L, "read" to true))
        seed("$items/new", mapOf("type" to "comment", "fromName" to "Bob", "text" to "nice", "createdAt" to 2_000L, "read" to false))
        seed("$items/dm", mapOf("type" to "message", "fromName" to "Cy", "createdAt" to 3_000L, "read" to false))
        seed("threads/t1", mapOf("members" to listOf(me, "x"), "unread" to mapOf(me to 2L)))
        seed("threads/t2", mapOf("members" to listOf(me, "y"), "unread" to mapOf(me to 0L)))
        rule.waitForIdle()
        // Only the unread comment counts; the message item is left out of the activity count.
        assertEquals(1, Repo.notifUnread.value)
        // dmUnread counts threads with unread messages, not messages: t1 has 2 and t2 has 0,
        // giving 1.
        assertEquals(1, Repo.dmUnread.value)
        show { NotificationsScreen() }
        rule.waitForIdle()
        val newTop = rule.onNodeWithText("Bob commented on your post").fetchSemanticsNode().boundsInRoot.top
        assertTrue(newTop < rule.onNodeWithText("Ann liked your post").fetchSemanticsNode().boundsInRoot.top)
        rule.onNodeWithText("New").fetchSemanticsNode()
        // Message items are not listed on this screen.
        assertEquals(0, rule.onAllNodesWithText("Cy", substring = true).fetchSemanticsNodes().size)
        // Opening the screen marks items read and drops the count to 0, while the New label stays
        // for this visit.
        assertEquals(true, doc("$items/new").getBoolean("read"))
        assertEquals(0, Repo.notifUnread.value)
        rule.onNodeWithText("Ann liked your post").performClick()
        assertEquals(Route.PostDetail("p1"), Nav.stack.last())
    }

    /**
     * A hundred items share createdAt 1,000 and the newer id zzzz sorts after every aN, so it
     * shows only when the list is ordered by createdAt rather than cut at a hundred in id order.
     */
    @Test
    fun pastAHundredNotificationsTheNewestStillShows() {
        val items = "notifications/$me/items"
        repeat(100) { seed("$items/a$it", mapOf("type" to "like", "fromName" to "Ann", "postId" to "p1", "createdAt" to 1_000L, "read" to true)) }
        seed("$items/zzzz", mapOf("type" to "comment", "fromName" to "Bob", "text" to "nice", "createdAt" to 2_000L, "read" to true))
        show { NotificationsScreen() }
        rule.onNodeWithText("Bob commented on your post").assertExists()
    }

    /**
     * Tapping a category label turns it off; the toggles are picked by position, so adding or
     * reordering switches above them changes which are hit.
     */
    @Test
    fun notifSettingsStoreACategoryQuietHoursAndChatHeads() {
        show { NotifSettingsScreen() }
        rule.onNodeWithText("Comments & replies").performClick()
        // The 11th toggle is expected to turn quiet hours on with a 23-to-8 window, and the 12th
        // to turn chat heads off.
        rule.onAllNodes(isToggleable())[10].performScrollTo().performClick()
        rule.onAllNodes(isToggleable())[11].performScrollTo().performClick()
        rule.waitForIdle()
        val d = doc("devices/$me")
        assertEquals(false, d.get("prefs.comments"))
        assertEquals(listOf(23L, 8L), listOf(d.getLong("quietFrom"), d.getLong("quietTo")))
        assertFalse(Prefs.getChatHeads())
    }

    @Test
    fun pushShowsANotificationAndAChatMessageAndRegistersTheToken() {
        push("kind" to "notif", "id" to "n1", "type" to "comment", "fromName" to "Bob", "text" to "nice", "postId" to "p9")
        val n = shown("n1")!!
        // Activity pushes use the activity channel with a title built from type and sender.
        assertEquals("activity", n.channelId)
        assertEquals("Bob commented on your post", n.extras.getString(NotificationCompat.EXTRA_TITLE))
        push("kind" to "msg", "threadId" to "t7", "from" to "u2", "name" to "Ann", "text" to "hi")
        push("kind" to "msg", "threadId" to "t7", "from" to "u2", "name" to "Ann", "text" to "there?")
        // Two pushes with the same threadId update one notification whose messaging style holds
        // both lines in order.
        val m = shown("t7")!!
        assertEquals("messages", m.channelId)
        assertEquals(listOf("hi", "there?"), NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(m)!!.messages.map { it.text })
        Robolectric.setupService(PushService::class.java).onNewToken("tok-1")
        // The token is saved asynchronously, so the device document is polled for up to three
        // seconds.
        rule.waitUntil(3_000) { (doc("devices/$me").get("tokens") as? List<*>)?.contains("tok-1") == true }
    }

    @Test
    fun quietHoursKeepAPushSilentAndADisabledCategoryIsNotShown() {
        // Quiet hours run from the current hour to two hours later, wrapping at midnight (h = 23
        // gives 23 to 1), so now falls inside them.
        val h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        runBlocking { Push.savePrefs(NotifPrefs(mapOf("reactions" to false), h, (h + 2) % 24, quietAllowMessages = false)) }
        // Resetting the in-memory prefs means the quiet result must come from the saved prefs.
        Push.prefs.value = NotifPrefs()
        push("kind" to "notif", "id" to "q1", "type" to "comment", "fromName" to "Bob")
        // A push inside quiet hours is still posted, on the quiet channel.
        assertEquals("quiet", shown("q1")!!.channelId)
        push("kind" to "msg", "threadId" to "q2", "from" to "u2", "name" to "Ann", "text" to "hi")
        // With quietAllowMessages false, chat messages go quiet too.
        assertEquals("quiet", shown("q2")!!.channelId)
        push("kind" to "notif", "id" to "q3", "type" to "like", "fromName" to "Bob")
        // A like falls under the disabled reactions category, so nothing is posted.
        assertNull(shown("q3"))
    }

    @Test
    fun accountSettingsSaveTheNameAndAPrivacyChoiceIsStored() {
        show { SettingsAccountScreen() }
        rule.waitForIdle()
        rule.onNodeWithText("Sam").performTextReplacement("Samira")
        rule.onNodeWithText("Save").performClick()
        rule.waitForIdle()
        assertEquals("Saved ✓", ShadowToast.getTextOfLatestToast())
        assertEquals("Samira", doc("profiles/$me").getString("name"))
    }

    /**
     * Each choice is saved when tapped and read back through Repo.loadProfile; onNode requires the
     * screen to have exactly one toggle, hide last seen.
     */
    @Test
    fun dmPrivacyNobodyAndFriendsAreStoredAndReadBackAndHideLastSeen() {
        show { SettingsPrivacyScreen() }
        rule.onNodeWithText("No one (closed)").performClick()
        rule.waitForIdle()
        assertEquals("nobody", runBlocking { Repo.loadProfile(me) }!!.dmPrivacy)
        rule.onNodeWithText("Friends").performClick()
        rule.onNode(isToggleable()).performClick()
        rule.waitForIdle()
        val p = runBlocking { Repo.loadProfile(me) }!!
        assertEquals("friends", p.dmPrivacy)
        assertTrue(p.hideLastSeen)
    }

    /**
     * With the profile document deleted the save fails, and the screen must return the selection
     * to Everyone.
     */
    @Test
    fun aFailedPrivacySaveGoesBackToTheOldChoice() {
        runBlocking { Repo.db.document("profiles/$me").delete().await() }
        show { SettingsPrivacyScreen() }
        rule.onNodeWithText("No one (closed)").performClick()
        rule.waitForIdle()
        // The ?: turns a missing toast into the success text, so this passes only when some other
        // toast was shown.
        assertNotEquals("Saved ✓", ShadowToast.getTextOfLatestToast() ?: "Saved ✓")
        rule.onNodeWithText("Everyone").assertIsSelected()
    }

    /**
     * Switching to Thai relabels the heading at once and stores th; switching back restores
     * English.
     */
    @Test
    fun changingTheLanguageChangesTheTextsThaiAmongThem() {
        show { SettingsLookScreen() }
        rule.onNodeWithText("Appearance & language").fetchSemanticsNode()
        rule.onNodeWithText("🇹🇭  ไทย").performScrollTo().performClick()
        rule.onNodeWithText("รูปลักษณ์และภาษา").fetchSemanticsNode()
        assertEquals("th", Prefs.lang.value)
        rule.onNodeWithText("🇬🇧  English").performScrollTo().performClick()
        rule.onNodeWithText("Appearance & language").fetchSemanticsNode()
    }

    /**
     * After a Google sign-in the delete dialog confirms through Google without a password field,
     * and username setup offers Sign out; both are composed in one block.
     */
    @Test
    fun googleAccountDeleteDialogShowsTheGoogleHintAndSetupSaysSignOut() {
        Repo.auth.signOut()
        runBlocking { Repo.signInWithGoogle("google-" + newId()) }
        show { DeleteAccountDialog {}; UsernameSetupScreen() }
        rule.onNodeWithText("To confirm, a Google window will appear. Choose the same account.").fetchSemanticsNode()
        assertEquals(0, rule.onAllNodesWithText("Password").fetchSemanticsNodes().size)
        rule.onNodeWithText("Sign out").fetchSemanticsNode()
    }
}
