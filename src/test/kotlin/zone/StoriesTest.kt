/*
 * Robolectric tests of stories: the bar of rings, the full-screen viewer with taps, holds, swipes,
 * reactions and replies, and creating and posting within configured limits. They also cover staff
 * deletion and the image viewer. Tests write Firestore documents directly, for relationship links
 * under profiles/<uid>/<kind>/<other> and for stories with createdAt and expiresAt. They then
 * render a screen and check what shows and what gets written back: views, reactions, messages and
 * modlog entries. Viewer tests hold the compose clock through open(), so the story timer moves
 * only when frames() or advanceTimeBy moves it. frames() also idles the main looper so dialog
 * windows get laid out.
 */
package zone

import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pinch
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeLeft
import androidx.core.app.ActivityOptionsCompat
import androidx.test.core.app.ApplicationProvider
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StoriesTest {
    /**
     * No activity is needed; the create test supplies its own ActivityResultRegistryOwner to
     * answer the photo picker.
     */
    @get:Rule val rule = createComposeRule()

    @Before fun signedOut() {
        Prefs.init(ApplicationProvider.getApplicationContext())
        Prefs.setLang("en")
        // Every test starts signed out; tests that need a user call signUp, which gets a fresh
        // account each time.
        Repo.start(); Repo.auth.signOut()
    }

    private fun show(screen: @Composable () -> Unit) = rule.setContent { AppTheme(AppConfig()) { screen() } }
    private fun signUp(): String = runBlocking { Repo.auth.createUserWithEmailAndPassword("me-${newId()}@mail.example", "secret123").await().user!!.uid }
    private fun doc(path: String) = Repo.db.document(path)
    private fun seed(path: String, data: Map<String, Any>) = runBlocking { doc(path).set(data).await() }
    /**
     * One document per link, holding only an at field; the kinds used here are friends, following
     * and blocked.
     */
    private fun relate(me: String, kind: String, uid: String) = seed("profiles/$me/$kind/$uid", mapOf("at" to 1L))
    /** A story by [uid] posted [ageMs] ago, living STORY_MS as postStory gives it. */
    private fun story(uid: String, name: String, text: String, ageMs: Long = 0L): String = newId().also {
        val at = System.currentTimeMillis() - ageMs
        // With ageMs = STORY_MS + 60_000, expiresAt lands a minute before now, so the story is
        // already expired.
        seed("stories/$it", mapOf("uid" to uid, "authorName" to name, "image" to "", "text" to text, "createdAt" to at, "expiresAt" to at + STORY_MS, "aud" to "public"))
    }
    private fun exists(path: String) = runBlocking { doc(path).get().await().exists() }
    private fun groups() = runBlocking { Repo.stories().first() }
    /** Opens a ring with the clock held, so the story timer only runs when a test moves it. */
    private fun open(name: String) { rule.waitForIdle(); rule.mainClock.autoAdvance = false; rule.onNodeWithText(name).performClick(); frames() }
    /** A few frames; the looper's time moves too, so a dialog's window gets laid out. */
    private fun frames() = repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); rule.mainClock.advanceTimeByFrame() }
    /**
     * The last root node, so when a dialog is open its window, not the bar beneath, receives the
     * touches.
     */
    private fun screen() = rule.onAllNodes(isRoot()).onLast()
    /**
     * x is a fraction of the width, taken at mid-height; these tests use 0.85 to go forward and
     * 0.1 to go back.
     */
    private fun tap(x: Float) { screen().performTouchInput { click(Offset(width * x, height * .5f)) }; frames() }

    @Test
    fun barShowsMyRingThenFriendsAndFollowedButNotBlockedStrangersOrExpired() {
        val me = signUp()
        val (friend, followed, blocked, stranger, old) = List(5) { newId() }
        relate(me, "friends", friend); relate(me, "following", followed)
        // blocked is both followed and blocked, and old is a friend whose only story has expired.
        relate(me, "following", blocked); relate(me, "blocked", blocked); relate(me, "friends", old)
        // Ages are Finn 1 s, Fay 2 s and Mia 3 s.
        story(followed, "Finn", "f", ageMs = 1_000); story(friend, "Fay", "a", ageMs = 2_000); story(me, "Mia", "m", ageMs = 3_000)
        story(blocked, "Bob", "b"); story(stranger, "Stan", "s"); story(old, "Olga", "o", ageMs = STORY_MS + 60_000)
        // The expected order puts the user's own ring first, then Finn (1 s old) before Fay (2 s
        // old), with blocked, stranger and expired rings dropped.
        assertEquals(listOf(me, followed, friend), groups().map { it.uid })
        show { StoriesBar() }
        rule.onNodeWithText("Your story").assertIsDisplayed()
        rule.onNodeWithText("Mia").assertIsDisplayed()
        for (hidden in listOf("Bob", "Stan", "Olga")) rule.onNodeWithText(hidden).assertDoesNotExist()
    }

    @Test
    fun aBlockedAccountsStoryStaysOutOfTheBarAfterSigningInAgain() {
        val email = "me-${newId()}@mail.example"
        val me = runBlocking { Repo.auth.createUserWithEmailAndPassword(email, "secret123").await().user!!.uid }
        val bob = newId()
        relate(me, "following", bob); relate(me, "blocked", bob)
        story(bob, "Bob", "b")
        show { StoriesBar() }
        // Signing out and back in through Repo.signIn while the bar is shown; Bob must still be
        // absent after the new sign-in.
        Repo.auth.signOut()
        runBlocking { Repo.signIn(email, "secret123") }
        rule.waitForIdle()
        rule.onNodeWithText("Your story").assertIsDisplayed()
        rule.onNodeWithText("Bob").assertDoesNotExist()
    }

    @Test
    fun openingAFriendsStoryMarksItSeenRecordsMyViewAndReacts() {
        val me = signUp()
        val friend = newId()
        relate(me, "friends", friend)
        val id = story(friend, "Fay", "hello")
        // Before the ring is opened, its story is not in Prefs.seenStories.
        assertFalse(allSeen(groups().single(), Prefs.seenStories.value))
        show { StoriesBar() }
        open("Fay")
        rule.onNodeWithText("hello").assertIsDisplayed()
        assertTrue(allSeen(groups().single(), Prefs.seenStories.value))
        // Opening the story also writes a view document keyed by the viewer's uid.
        assertTrue(exists("stories/$id/views/$me"))
        rule.onNodeWithText("❤️").performClick(); frames()
        // The reaction is stored on that same view document.
        assertEquals("❤️", runBlocking { doc("stories/$id/views/$me").get().await().getString("reaction") })
        assertEquals("Reacted ✓", ShadowToast.getTextOfLatestToast())
        seed("profiles/$friend", mapOf("name" to "Fay"))
        rule.onNodeWithText("Reply to story…").performTextInput("Nice!")
        rule.onNodeWithContentDescription("Send").performClick(); frames()
        // Moves the held clock so work started by Send can finish before the toast is read.
        rule.mainClock.advanceTimeBy(100); frames()
        assertEquals("Reply sent ✓", ShadowToast.getTextOfLatestToast())
        // The reply lands in the thread whose id threadIdOf derives from both uids, as a message
        // of kind story_reply.
        assertEquals(listOf("story_reply" to "Nice!"), runBlocking { Repo.messages(threadIdOf(me, friend)).first() }.map { it.kind to it.text })
        // A new story from the same friend marks the ring unseen again.
        story(friend, "Fay", "again")
        assertFalse(allSeen(groups().single(), Prefs.seenStories.value))
    }

    @Test
    fun viewerTapsForwardAndBackPausesWhileHeldAndClosesOnASwipeDown() {
        val me = signUp()
        val (ann, ben) = List(2) { newId() }
        relate(me, "friends", ann); relate(me, "friends", ben)
        // Ann's stories play oldest first, "one" then "two"; Ben's ring follows Ann's in the
        // viewer.
        story(ann, "Ann", "one", ageMs = 2_000); story(ann, "Ann", "two", ageMs = 1_000); story(ben, "Ben", "three", ageMs = 5_000)
        show { StoriesBar() }
        open("Ann")
        rule.onNodeWithText("one").assertIsDisplayed()
        tap(.85f); rule.onNodeWithText("two").assertIsDisplayed()
        tap(.1f); rule.onNodeWithText("one").assertIsDisplayed()
        // Two forward taps go from "one" to "two", then past Ann's last story into Ben's "three".
        tap(.85f); tap(.85f); rule.onNodeWithText("three").assertIsDisplayed()
        screen().performTouchInput { down(center) }
        // While the pointer stays down, 8 000 ms of clock pass and "three" is still shown, so
        // holding pauses the timer.
        rule.mainClock.advanceTimeBy(8_000); frames()
        rule.onNodeWithText("three").assertIsDisplayed()
        screen().performTouchInput { up() }
        // A downward swipe from 30 % to 90 % of the height closes the viewer.
        screen().performTouchInput { swipeDown(height * .3f, height * .9f) }; frames()
        rule.onNodeWithText("three").assertDoesNotExist()
    }

    @Test
    fun myStoryListsItsViewersWhenVerifiedAndDeletesWithoutALog() {
        val me = signUp()
        // verifiedUntil lies one story lifetime ahead, so the owner counts as verified and gets
        // the Viewers button.
        seed("profiles/$me", mapOf("name" to "Mia", "verified" to true, "verifiedUntil" to System.currentTimeMillis() + STORY_MS))
        val id = story(me, "Mia", "mine")
        seed("stories/$id/views/viewer1", mapOf("name" to "Vic", "avatar" to "", "reaction" to "😂", "at" to System.currentTimeMillis()))
        show { StoriesBar() }
        open("Mia")
        rule.onNodeWithText("👁 Viewers").performClick(); frames()
        rule.onNodeWithText("Vic").assertIsDisplayed()
        rule.onNodeWithText("Close").performClick(); frames()
        rule.onNodeWithContentDescription("Delete").performClick(); frames()
        assertFalse(exists("stories/$id"))
        // Deleting one's own story writes no modlog entry for that user.
        assertTrue(runBlocking { Repo.db.collection("modlog").whereEqualTo("uid", me).get().await().isEmpty })
    }

    @Test
    fun staffRemovingAnothersStoryIsLogged() = runBlocking {
        val me = signUp()
        // The role field makes the signed-in user a mod.
        seed("profiles/$me", mapOf("role" to "mod"))
        val author = newId()
        val id = story(author, "Ann", "x")
        // A Story carrying only id and uid is enough for deleteStory to remove it and log the
        // action.
        deleteStory(StoryGroup(author, "Ann", "", emptyList()), Story(id = id, uid = author))
        assertFalse(exists("stories/$id"))
        val log = Repo.db.collection("modlog").whereEqualTo("uid", me).get().await().documents.single()
        // The log entry names the action and the story's author as target.
        assertEquals("delete_story" to author, log.getString("action") to log.getString("target"))
    }

    @Test
    fun createStoryEditsThePickedPhotoUploadsItAndPosts() {
        val me = signUp()
        val photo = File(ApplicationProvider.getApplicationContext<android.content.Context>().cacheDir, "p.png")
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val picker = object : ActivityResultRegistryOwner {
            override val activityResultRegistry = object : ActivityResultRegistry() {
                // Every launch is answered at once with the photo's file URI, so picking needs no
                // activity.
                override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                    dispatchResult(requestCode, Uri.fromFile(photo))
                }
            }
        }
        show { CompositionLocalProvider(LocalActivityResultRegistryOwner provides picker) { CreateStoryScreen() } }
        rule.onNodeWithText("Pick a photo").performClick()
        rule.waitUntil(3_000) { rule.onAllNodesWithText("Edit photo").fetchSemanticsNodes().isNotEmpty() }
        frames()
        rule.onNodeWithText("Done").performClick()
        frames()
        rule.waitUntil(3_000) { rule.onAllNodes(hasText("Post") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        // Presets the back stack so posting's navigation can be seen: it stays on CreateStory
        // while posting is refused and pops to Feed once posting succeeds.
        Nav.stack.clear(); Nav.stack.addAll(listOf(Route.Feed, Route.CreateStory))
        // freeStories 0 makes the first Post fail, so the screen stays on CreateStory.
        seed("config/app", mapOf("freeStories" to 0))
        rule.onNodeWithText("Post").performClick()
        rule.waitForIdle()
        assertEquals(Route.CreateStory, Nav.stack.last())
        // With the config document gone, the second Post succeeds and navigates back.
        runBlocking { doc("config/app").delete().await() }
        rule.onNodeWithText("Post").performClick()
        rule.waitForIdle()
        assertEquals(Route.Feed, Nav.stack.last())
        val posted = runBlocking { Repo.db.collection("stories").whereEqualTo("uid", me).get().await().documents.single() }
        // The image field names a document under images, which must exist after the upload.
        assertTrue(exists("images/${posted.getString("image")}"))
        // Lifetime is exactly STORY_MS: expiresAt minus createdAt.
        assertEquals(STORY_MS, posted.getLong("expiresAt")!! - posted.getLong("createdAt")!!)
    }

    @Test
    fun dailyStoryLimitAndVideoRightFollowTheConfig() = runBlocking<Unit> {
        signUp()
        Repo.db.collection("config").document("app").set(mapOf("freeStories" to 1, "videoStories" to "verified")).await()
        Repo.postStory("img", "")
        // freeStories 1 allows the first post; the second fails with a message that names that
        // limit.
        val e = runCatching { Repo.postStory("img2", "") }.exceptionOrNull()
        assertEquals("Daily limit reached (1 stories). Verify your account to post more.", e?.message)
        // videoStories "verified" denies video to this unverified user, while "all" allows it and
        // "none" denies it.
        assertFalse(Repo.canVideo(Repo.config.value.videoStories))
        assertTrue(Repo.canVideo("all") && !Repo.canVideo("none"))
        // Removes the seeded config so later Repo calls do not inherit this test's limit.
        Repo.db.collection("config").document("app").delete().await()
    }

    @Test
    fun imageViewerKeepsItsPageWhileZoomedSwipesWhenNotAndCloses() {
        var closed = false
        // Uploads three bytes so the second page has a stored image id; the viewer opens at index
        // 0.
        val b = runBlocking { Repo.uploadImage(byteArrayOf(1, 2, 3)) }
        show { ImageViewer(listOf("a", b), 0) { closed = true } }
        rule.onNodeWithText("1 / 2").assertIsDisplayed()
        // Fingers move from 20 px apart to 300 px apart, zooming in, and the following swipe must
        // leave the page at "1 / 2".
        screen().performTouchInput { pinch(center - Offset(10f, 0f), center - Offset(150f, 0f), center + Offset(10f, 0f), center + Offset(150f, 0f)) }
        screen().performTouchInput { swipeLeft() }
        rule.onNodeWithText("1 / 2").assertIsDisplayed()
        // Fingers move from 300 px apart to 10 px apart, zooming back out, so the swipe now
        // reaches "2 / 2".
        screen().performTouchInput { pinch(center - Offset(150f, 0f), center - Offset(5f, 0f), center + Offset(150f, 0f), center + Offset(5f, 0f)) }
        screen().performTouchInput { swipeLeft() }
        rule.onNodeWithText("2 / 2").assertIsDisplayed()
        rule.onNodeWithContentDescription("Save to gallery").performClick(); rule.waitForIdle()
        assertEquals("Saving to gallery 📥", ShadowToast.getTextOfLatestToast())
        rule.onNodeWithContentDescription("Close").performClick()
        assertTrue(closed)
    }
}
