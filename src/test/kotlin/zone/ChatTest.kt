/*
 * Exercises the chat features end to end under Robolectric, against Repo's Firestore data and the
 * Compose chat screens. Each test creates fresh accounts with account, which leaves the newest one
 * signed in. It writes friend, follow and block links straight into profile subcollections, and
 * sends messages as one user through say. It then switches user with signIn and either drives a
 * screen through the compose rule or reads documents back with doc and messages. Writes made from
 * the UI land asynchronously, so waitFor and frames advance the main looper between checks.
 * signedOut runs before every test and resets language, sign-in and the Nav stack.
 */
package zone

import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.core.app.RemoteInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.firestore.DocumentSnapshot
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    /**
     * An Android compose rule rather than a plain one, so that rule.activity and its back
     * dispatcher exist for the pinned-list test.
     */
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    @Before fun signedOut() {
        // Prefs must be initialised with a context before setLang, and English keeps every text
        // matcher below, such as "Requests (1)", valid.
        Prefs.init(ApplicationProvider.getApplicationContext())
        Prefs.setLang("en")
        // Starting from no signed-in user means each test's account calls decide who is acting.
        Repo.start(); Repo.auth.signOut()
        // Nav is global state that survives between tests, so it is put back on the Feed tab.
        Nav.tab(Route.Feed)
    }

    private fun show(screen: @Composable () -> Unit) = rule.setContent { AppTheme(AppConfig()) { screen() } }
    /**
     * The handle is "u" plus the first eight characters of newId, lowercased, and the email is
     * derived from it with a shared password. signIn can therefore rebuild the credentials from
     * the profile alone. signUp leaves this account signed in, so the uid read right after is the
     * new user's.
     */
    private fun account(name: String): String = runBlocking {
        val h = "u" + newId().take(8).lowercase()
        Repo.signUp("$h@mail.example", "secret123", name, h); Repo.uid!!
    }
    /**
     * Signs out first, then looks up the stored handle to form the same email that account used.
     */
    private fun signIn(uid: String) = runBlocking {
        Repo.auth.signOut()
        Repo.signIn(doc("profiles/$uid").getString("handle") + "@mail.example", "secret123")
    }
    /**
     * A one-shot blocking read; callers poll it through waitFor when the write comes from the UI.
     */
    private fun doc(path: String): DocumentSnapshot = runBlocking { Repo.db.document(path).get().await() }
    /**
     * set replaces the whole document, so seeded data carries only the given fields.
     */
    private fun seed(path: String, data: Map<String, Any>) = runBlocking { Repo.db.document(path).set(data).await() }
    /**
     * Writes a single direction only, from a to b; the "at" value is just a placeholder field.
     */
    private fun relate(a: String, kind: String, b: String) = seed("profiles/$a/$kind/$b", mapOf("at" to 1L))
    /**
     * Friendship is stored on both profiles, so both directions are written.
     */
    private fun friends(a: String, b: String) { relate(a, "friends", b); relate(b, "friends", a) }
    /**
     * Takes the first emission of the live message flow as seen by the signed-in user; messages
     * deleted only for that user are absent from it.
     */
    private fun messages(t: String) = runBlocking { Repo.messages(t).first() }
    /** As the signed-in user, the way the chat screen does: open the thread with [to], then send. */
    private fun say(to: String, text: String, kind: String = "", media: String? = null) = runBlocking {
        java.lang.Thread.sleep(2) // one message a millisecond keeps their order
        // The thread is opened before sending so that it exists when sendMessage writes into it.
        Repo.openThread(Repo.loadProfile(to)!!)
        Repo.sendMessage(threadIdOf(Repo.uid!!, to), to, "", kind, text, media)
        // Returns the id of the newest message, which relies on the order kept by the sleep above.
        messages(threadIdOf(Repo.uid!!, to)).last().id
    }
    /**
     * Requiring a click action skips plain labels that share the same text, such as a title
     * repeating a button word.
     */
    private fun click(text: String) { rule.onNode(hasText(text) and hasClickAction()).performClick(); rule.waitForIdle() }
    /** A row of the chat-info list, the last scrollable on screen. */
    private fun infoRow(text: String) { rule.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasText(text)); click(text) }
    /**
     * Three rounds of 20 ms looper time plus Compose idling let sheets, dialogs and animations
     * finish before the next lookup.
     */
    private fun frames() = repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); rule.waitForIdle() }
    /**
     * Retries up to 100 times, each round idling the looper 50 ms and sleeping 20 ms of real time.
     * That gives about 2 s of wall time and 5 s of looper time, after which the final assertTrue
     * fails the test.
     */
    private fun waitFor(check: () -> Boolean) { repeat(100) { if (check()) return; shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); java.lang.Thread.sleep(20) }; assertTrue(check()) }

    // ---------- Jobs ----------

    @Test
    fun inboxShowsUnreadChatsOnlinePeopleRequestsApartAndDeletesAChat() {
        // Cat is created last, so the test acts as Cat. Only Ann is a friend, which makes Bob's
        // message a request.
        val ann = account("Ann"); val bob = account("Bob"); val me = account("Cat")
        friends(me, ann)
        // A fresh lastSeen with online set lets Ann show as present.
        runBlocking { Repo.db.document("profiles/$ann").update(mapOf("online" to true, "lastSeen" to System.currentTimeMillis())).await() }
        // Two messages from Ann give the unread count "2" asserted below; Bob's one message is the
        // single request.
        signIn(ann); say(me, "hi"); say(me, "there")
        signIn(bob); say(me, "buy?")
        signIn(me)
        show { MessagesScreen() }
        // Ann's name shows twice while her chat is listed; after the delete below only one of the
        // two remains.
        rule.waitUntil(5000) { rule.onAllNodesWithText("Ann").fetchSemanticsNodes().size == 2 }
        rule.onNodeWithText("2").assertExists()
        // Bob's request must not appear in the Chats list; it lives behind the Requests tab.
        rule.onAllNodesWithText("Bob").assertCountEquals(0)
        click("Requests (1)")
        rule.onNodeWithText("Bob").assertExists()
        click("Chats")
        // The last Ann node is the long-pressed one, the chat row.
        rule.onAllNodesWithText("Ann").onLast().performTouchInput { longClick() }
        click("Delete chat"); click("Delete")
        // Deleting a chat does not remove the thread document: it stores a cleared.<uid> timestamp
        // for the deleting user only.
        assertTrue((doc("threads/${threadIdOf(me, ann)}").getLong("cleared.$me") ?: 0L) > 0L)
        rule.onAllNodesWithText("Ann").assertCountEquals(1)
    }

    @Test
    fun newMessageListsFriendsFirstSearchesAndOpensTheChat() {
        val bob = account("Bob"); val ann = account("Ann"); val me = account("Cat")
        // Bob is only followed and Ann is a friend; the bounds check below requires friends to be
        // listed first.
        relate(me, "following", bob); friends(me, ann)
        show { NewMessageScreen() }
        rule.waitUntil(5000) { rule.onAllNodesWithText("Bob").fetchSemanticsNodes().isNotEmpty() }
        val top = { name: String -> rule.onNodeWithText(name).fetchSemanticsNode().boundsInRoot.top }
        assertTrue(top("Ann") < top("Bob"))
        rule.onNode(hasSetTextAction()).performTextInput("bob")
        // Typing "bob" filters the list until Ann is gone.
        rule.waitUntil(5000) { rule.onAllNodesWithText("Ann").fetchSemanticsNodes().isEmpty() }
        click("Bob")
        // Picking a person pushes that person's chat route on Nav.
        assertEquals(Route.Chat(bob), Nav.stack.last())
    }

    @Test
    fun chatSendsTextShowsPresenceReactsAndMarksRead() {
        val ann = account("Ann"); val me = account("Cat")
        friends(me, ann)
        runBlocking { Repo.db.document("profiles/$ann").update(mapOf("online" to true, "lastSeen" to System.currentTimeMillis())).await() }
        signIn(ann); say(me, "morning")
        signIn(me)
        val t = threadIdOf(me, ann)
        show { ChatScreen(ann) }
        rule.waitUntil(5000) { rule.onAllNodesWithText("morning").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Active now").assertExists()
        // Opening the chat records a read.<uid> time and resets unread.<uid> to zero for the
        // viewer.
        waitFor { (doc("threads/$t").getLong("read.$me") ?: 0L) > 0L && doc("threads/$t").getLong("unread.$me") == 0L }
        rule.onNode(hasSetTextAction()).performTextInput("Hello Ann"); rule.waitForIdle()
        // Typing into the composer writes a typing.<uid> field before anything is sent.
        waitFor { doc("threads/$t").getLong("typing.$me") != null }
        // Clicks the last clickable node on screen, taken here to be the send button.
        rule.onAllNodes(hasClickAction()).onLast().performClick()
        rule.waitUntil(5000) { messages(t).any { it.text == "Hello Ann" && it.uid == me && it.kind == "" } }
        // Sending raises the other side's unread count; Ann had none before, so it is 1.
        assertEquals(1L, doc("threads/$t").getLong("unread.$ann"))
        rule.onNodeWithText("morning").performTouchInput { longClick() }
        click("❤️")
        // first() is the oldest message, "morning"; reactions are a map from uid to emoji.
        waitFor { messages(t).first().reactions[me] == "❤️" }
    }

    @Test
    fun anIncomingRequestIsAcceptedFromTheChat() {
        // Ann is created last, so she sends to Cat as a stranger and the thread starts as a
        // request.
        val me = account("Cat"); val ann = account("Ann")
        say(me, "is the tractor still for sale?")
        signIn(me)
        show { ChatScreen(ann) }
        rule.waitUntil(5000) { rule.onAllNodesWithText("This is a message request. Accept it to chat.").fetchSemanticsNodes().isNotEmpty() }
        val t = doc("threads/${threadIdOf(me, ann)}")
        // The request counts as unread, yet showing it does not write read.<uid>: a pending
        // request is not marked read on opening.
        assertEquals(1L, t.getLong("unread.$me"))
        assertFalse(t.contains("read.$me"))
        click("Accept")
        waitFor { doc("threads/${threadIdOf(me, ann)}").getString("status") == "accepted" }
        // The text composer only appears once the thread is accepted.
        rule.waitUntil(5000) { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun messageMenuPinsAndForwardsAndTheMenuSetsThemeNickAndDisappearing() {
        val ann = account("Ann"); val bob = account("Bob"); val me = account("Cat")
        friends(me, ann); friends(me, bob)
        // The message to Bob gives Cat a second thread, which the forward step below sends into.
        say(bob, "hey bob")
        val id = say(ann, "deal at noon")
        val t = threadIdOf(me, ann)
        show { ChatScreen(ann) }
        rule.waitUntil(5000) { rule.onAllNodesWithText("deal at noon").fetchSemanticsNodes().isNotEmpty() }
        // The third clickable node on the chat screen is taken to open the chat menu; the theme
        // test relies on the same index.
        rule.onAllNodes(hasClickAction())[2].performClick(); rule.waitForIdle()
        click("Nickname")
        rule.onAllNodes(hasSetTextAction()).onLast().performTextInput("Annie")
        click("Save")
        // The nickname is stored per viewer as nick.<uid> and then shown in place of the name.
        waitFor { doc("threads/$t").getString("nick.$me") == "Annie" }
        rule.waitUntil(5000) { rule.onAllNodesWithText("Annie").fetchSemanticsNodes().isNotEmpty() }
        click("⏳"); click("7 days")
        // Disappearing time is stored in seconds: 7 days is 7 × 86 400 = 604 800.
        waitFor { doc("threads/$t").getLong("disappearing") == 7L * 86_400 }
        rule.onNodeWithText("deal at noon").performTouchInput { longClick() }
        click("Pin")
        // Pins are kept as a list of message ids on the thread.
        waitFor { doc("threads/$t").get("pinned") == listOf(id) }
        rule.onNodeWithText("Pinned").assertExists()
        // After pinning, two nodes carry the text, the pinned bar and the message itself, so an
        // index picks one of them.
        rule.onAllNodesWithText("deal at noon")[1].performTouchInput { longClick() }
        click("Forward")
        click("Send")
        waitFor { messages(threadIdOf(me, bob)).any { it.text == "deal at noon" } }
    }

    @Test
    fun themePickerStoresTheThemeAndAnnouncesIt() {
        val ann = account("Ann"); val me = account("Cat")
        friends(me, ann)
        val t = threadIdOf(me, ann)
        say(ann, "hi")
        show { ChatScreen(ann) }
        rule.waitUntil(5000) { rule.onAllNodesWithText("hi").fetchSemanticsNodes().isNotEmpty() }
        // A draft is typed first so the last assertion can check that changing the theme keeps it.
        rule.onNode(hasSetTextAction()).performTextInput("see you")
        rule.onAllNodes(hasClickAction())[2].performClick(); rule.waitForIdle()
        click("Theme"); frames()
        rule.onNodeWithText("🌾 Wheat field").performClick(); frames()
        waitFor { doc("threads/$t").getString("theme") == "wheat" }
        // The change is stored on the thread and also announced as a message of kind "theme" whose
        // sticker field holds the theme key.
        waitFor { messages(t).any { it.kind == "theme" && it.sticker == "wheat" } }
        rule.waitUntil(5000) { rule.onAllNodesWithText("🎨 You changed the theme to 🌾 Wheat field").fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasSetTextAction()).assertTextEquals("see you")
    }

    @Test
    fun shareAPostIntoAChatWithANote() {
        val ann = account("Ann"); val me = account("Cat")
        friends(me, ann)
        say(ann, "hi")
        // The post gets a fixed id "p1" so the shared message can be matched by it.
        seed("posts/p1", mapOf("uid" to ann, "authorName" to "Ann", "text" to "Selling hay", "createdAt" to 1L))
        val post = runBlocking { Repo.post("p1").first()!! }
        show { SendToChatSheet(post) {} }
        rule.waitUntil(5000) { rule.onAllNodesWithText("Send").fetchSemanticsNodes().isNotEmpty() }
        // The second text field on the sheet takes the note that goes with the post.
        rule.onAllNodes(hasSetTextAction())[1].performTextInput("look")
        click("Send")
        // The sent message carries both the post id and the note as its text.
        waitFor { messages(threadIdOf(me, ann)).any { it.post == "p1" && it.text == "look" } }
    }

    @Test
    fun chatInfoMutesAsksForARatingListsPinsAndClearsTheChat() {
        val ann = account("Ann"); val me = account("Cat")
        friends(me, ann)
        val t = threadIdOf(me, ann)
        val id = say(ann, "pin me")
        // Pinning directly makes "pin me" appear twice, in the pinned bar and in the list, as the
        // wait below expects.
        runBlocking { Repo.setPinned(t, id, true) }
        show { ChatScreen(ann) }
        rule.waitUntil(5000) { rule.onAllNodesWithText("pin me").fetchSemanticsNodes().size == 2 }
        // Clicking the first "Ann" node, the header name, opens the chat info screen.
        val info = { rule.onAllNodesWithText("Ann")[0].performClick(); rule.waitForIdle() }
        info(); rule.onNodeWithContentDescription("Mute").performClick(); click("For 1 hour")
        // Muting stores mute.<uid> as a time in the future.
        waitFor { (doc("threads/$t").getLong("mute.$me") ?: 0L) > System.currentTimeMillis() }
        infoRow("Quick reaction")
        val code = STICKER_CODES[1]
        rule.onNodeWithContentDescription(emojiOfCode(code)).performClick(); frames()
        // The quick reaction is stored on the thread and announced as a message of kind "quick".
        waitFor { doc("threads/$t").getString("quick") == code && messages(t).any { it.kind == "quick" && it.sticker == code } }
        rule.onAllNodesWithText(emojiOfCode(code)).assertCountEquals(2)   // the info row and the composer's quick button
        infoRow("Ask for a rating")
        rule.waitUntil(5000) { rule.onAllNodesWithText("You asked for a rating").fetchSemanticsNodes().isNotEmpty() }
        // Info is opened again before scrolling to the pinned list.
        info(); infoRow("Pinned messages")
        rule.onNode(hasText("You") and hasText("pin me")).assertExists()
        // Back returns from the pinned list to the info screen, where the delete row lives.
        rule.activity.onBackPressedDispatcher.onBackPressed(); rule.waitForIdle()
        infoRow("Delete chat"); click("Delete")
        waitFor { (doc("threads/$t").getLong("cleared.$me") ?: 0L) > 0L }
        // After clearing, only one "pin me" node is left on screen.
        rule.waitUntil(5000) { rule.onAllNodesWithText("pin me").fetchSemanticsNodes().size == 1 }
    }

    @Test
    fun chatInfoSearchListsTwoMatchesOfTheSameMillisecond() {
        val ann = account("Ann"); val me = account("Cat")
        friends(me, ann)
        val t = threadIdOf(me, ann)
        say(ann, "hello")
        // Two messages with the same createdAt of 5000 ms and different ids check that search
        // lists both instead of folding them into one.
        for (id in listOf("m1", "m2")) seed("threads/$t/messages/$id", mapOf("uid" to ann, "text" to "tractor $id", "createdAt" to 5_000L))
        show { ChatScreen(ann) }
        rule.waitUntil(5000) { rule.onAllNodesWithText("hello").fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodesWithText("Ann")[0].performClick(); rule.waitForIdle()
        rule.onNodeWithContentDescription("Search").performClick(); rule.waitForIdle()
        rule.onNodeWithText("Search messages…").performTextInput("tractor"); rule.waitForIdle()
        for (id in listOf("m1", "m2")) rule.onNode(hasText("Ann") and hasText("tractor $id")).assertExists()
    }

    @Test
    fun voiceNotesAndStickersGoOutAsTheirKindsAndTheAudioLoadsBack() = runBlocking {
        val ann = account("Ann"); val me = account("Cat")
        friends(me, ann)
        val t = threadIdOf(me, ann)
        // uploadVoice takes the audio bytes with a duration of 4200 ms and returns a reference
        // that starts with "aud:", as the last line strips.
        val ref = Repo.uploadVoice(byteArrayOf(1, 2, 3) to 4200L)
        say(ann, "", "voice", ref); say(ann, "", "sticker", "hi")
        // Destructuring takes the first two messages in sending order: the voice note, then the
        // sticker.
        val (voice, sticker) = messages(t)
        // The "voice" kind passed to say is stored as an empty kind, with the reference in audio
        // and no sticker.
        assertEquals(listOf(ref, "", ""), listOf(voice.audio, voice.kind, voice.sticker))
        assertEquals(4200L, voice.audioMs)
        // A sticker keeps its kind, and the media argument becomes its sticker value.
        assertEquals(listOf("sticker", "hi"), listOf(sticker.kind, sticker.sticker))
        // Loading by the id without its "aud:" prefix returns the uploaded bytes.
        assertEquals(listOf<Byte>(1, 2, 3), Repo.loadAudio(ref.removePrefix("aud:"))!!.toList())
    }

    // ---------- Rules ----------

    @Test
    fun aMessageToAStrangerIsARequestUntilAcceptedAndAFriendsIsNot() = runBlocking {
        val ann = account("Ann"); val bob = account("Bob"); val me = account("Cat")
        friends(me, bob)
        say(ann, "hello"); say(bob, "hello")
        val toAnn = threadIdOf(me, ann)
        // A message to a non-friend makes a pending thread, while one to a friend is accepted at
        // once.
        assertEquals("pending", doc("threads/$toAnn").getString("status"))
        assertEquals("accepted", doc("threads/${threadIdOf(me, bob)}").getString("status"))
        signIn(ann)
        val seen = Repo.thread(toAnn).first()!!
        // From Ann's side the pending thread is an incoming request until she accepts it.
        assertTrue(seen.isIncomingRequest(ann))
        Repo.acceptThread(toAnn)
        assertFalse(Repo.thread(toAnn).first()!!.isIncomingRequest(ann))
    }

    @Test
    fun aBlockedUserCannotMessageAndPrivacyDecidesWhoMay() = runBlocking {
        val ann = account("Ann"); val me = account("Cat")
        suspend fun annP() = Repo.loadProfile(ann)!!
        // Under Ann's default privacy, Cat may message her without any relation.
        assertTrue(Repo.canMessage(annP()))
        // Cat has no link to Ann, so each of these three settings refuses him; the privacy value
        // is the assertion message.
        for ((privacy, may) in listOf("nobody" to false, "friends" to false, "followers" to false)) {
            Repo.db.document("profiles/$ann").update("dmPrivacy", privacy).await()
            assertEquals(privacy, may, Repo.canMessage(annP()))
        }
        // With dmPrivacy left at "followers", adding Ann-follows-Cat makes canMessage true again.
        relate(ann, "following", me)
        assertTrue(Repo.canMessage(annP()))
        say(ann, "hi")
        relate(ann, "blocked", me)
        assertFalse(Repo.canMessage(annP()))
        // Once Ann blocks Cat, sendMessage itself fails, not just canMessage.
        assertTrue(runCatching { Repo.sendMessage(threadIdOf(me, ann), ann, "", text = "again") }.isFailure)
        // Only the message sent before the block exists.
        assertEquals(listOf("hi"), messages(threadIdOf(me, ann)).map { it.text })
    }

    @Test
    fun unsendRemovesTheMessageForBothAndDeleteOnlyForMe() = runBlocking {
        val ann = account("Ann"); val me = account("Cat")
        friends(me, ann)
        val t = threadIdOf(me, ann)
        val gone = say(ann, "oops")
        val mine = say(ann, "keep for ann")
        // Pinning first lets the last assertion check that unsending also removes the pin.
        Repo.setPinned(t, gone, true)
        Repo.unsendMessage(t, gone)
        Repo.deleteMessage(t, mine)
        // For Cat, the message deleted only for himself is gone, while the unsent one stays as a
        // deleted entry.
        assertEquals(listOf(gone to true), messages(t).map { it.id to it.deleted })
        signIn(ann)
        val forAnn = messages(t)
        // Ann still sees both: the unsent one is marked deleted with empty text, and the one Cat
        // deleted for himself is untouched.
        assertEquals(listOf(true, false), forAnn.map { it.deleted })
        assertEquals("", forAnn.first().text)
        assertEquals(emptyList<String>(), Repo.thread(t).first()!!.pinned)
    }

    @Test
    fun aViewOncePhotoOpensOnce() {
        val ann = account("Ann"); val me = account("Cat")
        friends(me, ann)
        val t = threadIdOf(me, ann)
        // Kind "once" with media "img1" makes a view-once photo; Ann opens it as the receiver.
        val id = say(ann, "", "once", "img1")
        signIn(ann)
        show { ChatScreen(me) }
        rule.waitUntil(5000) { rule.onAllNodesWithText("Tap to view").fetchSemanticsNodes().isNotEmpty() }
        click("Tap to view"); frames()
        rule.onNodeWithText("🔒 View once").assertExists()
        rule.onNodeWithContentDescription("Close").performClick(); frames()
        // Closing the viewer sets opened on the message document.
        waitFor { doc("threads/$t/messages/$id").getBoolean("opened") == true }
        rule.waitUntil(5000) { rule.onAllNodesWithText("Opened").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Opened").performClick(); frames()
        // Once opened, tapping the bubble no longer brings up the viewer.
        rule.onNodeWithText("🔒 View once").assertDoesNotExist()
    }

    @Test
    fun aDisappearingMessageGoesAfterItsTime() = runBlocking {
        val ann = account("Ann"); val me = account("Cat")
        friends(me, ann)
        val t = threadIdOf(me, ann)
        val kept = say(ann, "stays")
        // Disappearing is set to 1 second after "stays" is sent, and only the later message is
        // expected to go.
        Repo.setDisappearing(t, 1)
        val goes = say(ann, "vanishes")
        assertEquals(setOf("stays", "vanishes"), messages(t).map { it.text }.toSet())
        // Waits past the 1 s lifetime with 100 ms to spare.
        java.lang.Thread.sleep(1100)
        assertEquals(listOf(kept), messages(t).map { it.id })
        // The expired message is gone from Firestore as well, not just left out of the list.
        assertFalse(doc("threads/$t/messages/$goes").exists())
    }

    @Test
    fun aMessagePushOpensTheChatAndItsReplyAndMarkReadActionsWork() {
        val ann = account("Ann"); val me = account("Cat")
        friends(me, ann)
        val t = threadIdOf(me, ann)
        // Ann messages Cat, so Cat is the one the push is addressed to.
        signIn(ann); say(me, "you there?")
        signIn(me)
        val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()
        // As FCM hands it over: "from" is a key it keeps for itself.
        Robolectric.setupService(PushService::class.java).onMessageReceived(RemoteMessage.Builder("app@fcm")
            .setData(mapOf("kind" to "msg", "threadId" to t, "name" to "Ann", "text" to "you there?", "acc" to me)).build())
        // The notification id is the thread id's hashCode, one notification per thread.
        val n = ctx.getSystemService(NotificationManager::class.java)!!.activeNotifications.single { it.id == t.hashCode() }.notification
        // The onboarded pref is set and Cat's email verified and reloaded before MainActivity is
        // launched with the notification's content intent; the wait below expects Chat(ann) on
        // top.
        Prefs.put("onboarded", "1")
        Repo.auth.followVerificationLink(doc("profiles/$me").getString("handle") + "@mail.example"); runBlocking { Repo.reloadUser() }
        ActivityScenario.launch<MainActivity>(Intent(shadowOf(n.contentIntent).savedIntent).setClass(ctx, MainActivity::class.java))
        rule.waitUntil(3_000) { Nav.stack.last() == Route.Chat(ann) }
        // Action 0 is the reply action; the RemoteInput result is added under the same key the
        // receiver reads.
        val reply = Intent(shadowOf(n.actions[0].actionIntent).savedIntent)
        RemoteInput.addResultsToIntent(arrayOf(RemoteInput.Builder("hz_reply").build()), reply, Bundle().apply { putCharSequence("hz_reply", " yes! ") })
        ctx.sendBroadcast(reply)
        // The reply is sent as Cat with surrounding spaces trimmed, so " yes! " arrives as "yes!".
        waitFor { messages(t).any { it.uid == me && it.text == "yes!" } }
        // Action 1 marks the thread read, which zeroes Cat's unread count.
        ctx.sendBroadcast(shadowOf(n.actions[1].actionIntent).savedIntent)
        waitFor { doc("threads/$t").getLong("unread.$me") == 0L }
    }
}
