/*
 * Drives the feed, post card, composer, post detail and search screens under Robolectric against
 * Repo, then checks Firestore documents, toasts or the Nav stack. Accounts come from account,
 * which leaves the new user signed in, and posts are written straight into the posts collection by
 * seed. A test renders one screen with show, a live card with showCard, or whatever route is on
 * top of Nav with showNav. othersPost creates a second author, signs them out and seeds their
 * post, so the next account acts on a stranger's post. signedOut resets language, sign-in and the
 * shared Nav stack before every test.
 */
package zone

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.click
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FeedTest {
    @get:Rule val rule = createComposeRule()

    @Before fun signedOut() {
        // Prefs needs its context before setLang; English keeps the text matchers valid.
        Prefs.init(ApplicationProvider.getApplicationContext())
        Prefs.setLang("en")
        Repo.start(); Repo.auth.signOut()
        Nav.tab(Route.Feed)
    }

    /**
     * Wraps the screen in the app theme with a default AppConfig.
     */
    private fun show(screen: @Composable () -> Unit) = rule.setContent { AppTheme(AppConfig()) { screen() } }
    /** The screen of the route on top of Nav, as the shell shows it. */
    private fun showNav() = show {
        when (val r = Nav.stack.last()) {
            is Route.CreatePost -> key(r) { CreatePostScreen(r.editId, r.groupId) }
            is Route.Hashtag -> HashtagScreen(r.tag)
            else -> {}
        }
    }
    /** A live card of post [id]. */
    private fun showCard(id: String) = show { Repo.post(id).collectAsState(null).value?.let { PostCard(it, AppConfig()) } }
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun doc(path: String): DocumentSnapshot = runBlocking { Repo.db.document(path).get().await() }
    /**
     * Handles are "u" plus eight lowercased characters of newId, and the email is built from the
     * handle.
     */
    private fun account(name: String = "Sam", handle: String = "u" + newId().take(8).lowercase()): String = runBlocking {
        Repo.signUp("$handle@mail.example", "secret123", name, handle); Repo.uid!!
    }
    /**
     * The extra pairs are added after the defaults, so they override them. For example,
     * "createdAt" to now − 60 000 replaces the current time. authorName is always "Ann" whatever
     * uid is given.
     */
    private fun seed(uid: String, text: String, vararg extra: Pair<String, Any>): String = runBlocking {
        val ref = Repo.db.collection("posts").document()
        ref.set(mapOf("uid" to uid, "authorName" to "Ann", "text" to text, "createdAt" to System.currentTimeMillis()) + extra).await()
        ref.id
    }
    /**
     * Returns the author's uid and the new post id; signing out first means the next account call
     * acts as someone else.
     */
    private fun othersPost(text: String, vararg extra: Pair<String, Any>): Pair<String, String> {
        val other = account("Ann"); Repo.auth.signOut()
        return other to seed(other, text, *extra)
    }
    private fun role(uid: String, role: String) = runBlocking { Repo.db.collection("profiles").document(uid).update("role", role).await() }
    /**
     * Returns the action names logged against the target uid, in no particular order.
     */
    private fun modlog(target: String) = runBlocking { Repo.db.collection("modlog").whereEqualTo("target", target).get().await().documents.map { it.getString("action") } }
    private fun click(text: String) { rule.onNode(hasText(text) and hasClickAction()).performClick(); rule.waitForIdle() }
    /** The card's ⋮ button, the one clickable without any text. */
    private fun openMenu() {
        // [0] takes the first text-less clickable in tree order, so each test keeps the card as
        // the only such node.
        rule.onAllNodes(hasClickAction() and SemanticsMatcher("no text") { SemanticsProperties.Text !in it.config })[0].performClick()
        rule.waitForIdle()
    }

    // ---------- Jobs ----------

    @Test
    fun feedIsLivePutsPinnedFirstOpensTheComposerAndJumpsToTop() {
        val me = account()
        val pinned = "Pinned ${newId()}"
        // The pinned post is a minute older than the fresh one, yet it must still sit above it.
        seed(me, pinned, "pinned" to true, "createdAt" to System.currentTimeMillis() - 60_000)
        show { FeedScreen() }
        val fresh = "Fresh ${newId()}"
        // Seeded after the screen is up, so the check below needs the feed to be live.
        seed(me, fresh)
        val top = { t: String -> rule.onNodeWithText(t).fetchSemanticsNode().positionInRoot.y }
        assertTrue(top(pinned) < top(fresh))
        // Six fillers make the list long enough that scrolling to index 8 pushes the composer
        // prompt out of view.
        repeat(6) { seed(me, "Filler $it") }
        rule.onAllNodes(hasScrollAction())[0].performScrollToIndex(8)
        assertTrue(rule.onAllNodesWithText("What's on your mind?").fetchSemanticsNodes().isEmpty())
        // Bumping FeedSignal.top makes the feed scroll back to the top, bringing the prompt back.
        FeedSignal.top.intValue++
        rule.waitForIdle()
        rule.onNodeWithText("What's on your mind?").performClick()
        assertEquals(Route.CreatePost(null), Nav.stack.last())
    }

    @Test
    fun createATradePollInAGroupThenEditIt() {
        val me = account()
        // The route's second argument is the group the new post goes into.
        Nav.go(Route.CreatePost(null, "g1"))
        showNav()
        // Post stays disabled while nothing has been entered.
        rule.onNode(hasText("Post") and hasClickAction()).assertIsNotEnabled()
        click("🔄 Trading")
        // The first text field is the post body, and its "#Nails" becomes a tag.
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("Swap #Nails")
        rule.onNodeWithText("📦 I have").performTextInput("nails")
        rule.onNodeWithText("🎯 I want").performTextInput("bricks")
        rule.onNode(hasText("Poll") and hasClickAction()).performScrollTo().performClick()
        rule.onNodeWithText("Option 1").performScrollTo().performTextInput("Yes")
        rule.onNodeWithText("Option 2").performScrollTo().performTextInput("No")
        click("Post")
        assertEquals("Posted ✓", toast())
        val post = runBlocking { Repo.db.collection("posts").whereEqualTo("uid", me).get().await().documents.single() }
        // Picking Trading stores topic "trade", and a new trade starts as "open".
        assertEquals(listOf("trade", "g1", "nails", "open"), listOf("topic", "groupId", "tradeHave", "tradeStatus").map { post.getString(it) })
        assertEquals(listOf("Yes", "No"), post.get("poll"))
        // Tags are taken from the text without the "#" and lowercased: "#Nails" → "nails".
        assertEquals(listOf("nails"), post.get("tags"))
        // The edit route carries the post id; key(r) in showNav rebuilds the composer with that
        // post loaded.
        Nav.go(Route.CreatePost(post.id))
        rule.waitForIdle()
        rule.onNodeWithText("Swap #Nails").performTextReplacement("Swap done")
        click("Post")
        assertEquals("Swap done", doc("posts/${post.id}").getString("text"))
        // Saving an edit sets edited along with the new text.
        assertEquals(true, doc("posts/${post.id}").getBoolean("edited"))
    }

    @Test
    fun likeReactAndLoveFromTheCard() {
        val (_, id) = othersPost("Look ${newId()}")
        val me = account()
        showCard(id)
        click("👍 Like")
        assertEquals("like", doc("posts/$id/reactions/$me").getString("type"))
        click("👍 Like")
        // A second tap on Like removes the reaction document rather than storing an empty type.
        assertFalse(doc("posts/$id/reactions/$me").exists())
        // A long press opens the reaction picker, where 😂 is stored as "haha".
        rule.onNodeWithText("👍 Like").performTouchInput { longClick() }
        click("😂")
        assertEquals("haha", doc("posts/$id/reactions/$me").getString("type"))
        // loveReact is called with a Post built by postFrom from the raw document.
        runBlocking { loveReact(Repo.postFrom(id, doc("posts/$id").data!!)) }
        assertEquals("love", doc("posts/$id/reactions/$me").getString("type"))
        // Switching like → haha → love keeps one reaction for this user, so likes ends at 1.
        assertEquals(1L, doc("posts/$id").getLong("likes"))
    }

    @Test
    fun saveToAFolderMuteTheAuthorAndReportFromTheCard() {
        val (other, id) = othersPost("Cheap accounts ${newId()}")
        val me = account()
        showCard(id)
        click("🔖 Save post")
        assertTrue(doc("profiles/$me/saved/$id").exists())
        // A long press on the saved button opens the folder picker, where a new folder name can be
        // entered.
        rule.onNodeWithText("🔖 Saved ✓").performTouchInput { longClick() }
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("Trades")
        click("New folder")
        assertEquals("Trades", doc("profiles/$me/saved/$id").getString("folder"))
        // Hiding an author writes a document under the viewer's muted collection keyed by the
        // author's uid.
        openMenu(); click("Hide posts from Ann")
        assertTrue(doc("profiles/$me/muted/$other").exists())
        openMenu(); click("Report")
        // The first "Report" opens the reason list and the second confirms it.
        click("Selling for real money"); click("Report")
        assertEquals("Report sent, thanks", toast())
        // The report id joins the reporter, "post" and the post id, giving one report per user per
        // post.
        assertEquals("Selling for real money", doc("reports/${me}_post_$id").getString("reason"))
        assertEquals(1L, doc("posts/$id").getLong("reports"))
    }

    @Test
    fun ownMenuPinsToMyProfileAndReopensATrade() {
        val me = account()
        // A finished trade with "Bo" lets the owner's menu offer to reopen it.
        val id = seed(me, "My trade", "tradeHave" to "eggs", "tradeStatus" to "done", "tradeWithName" to "Bo")
        showCard(id)
        openMenu(); click("Pin to my profile")
        assertEquals(id, doc("profiles/$me").getString("pinnedPostId"))
        openMenu(); click("Reopen trade")
        assertEquals("open", doc("posts/$id").getString("tradeStatus"))
        // Reopening sets tradeStatus back to "open", and the card shows it as available.
        rule.onNodeWithText("🟢 Available").assertExists()
    }

    @Test
    fun aTapOnThePhotosOpensTheViewerAndTheAuthorMarksAHelpPostSolved() {
        val me = account()
        val id = seed(me, "Need seeds", "topic" to "help", "images" to listOf("img1", "img2"))
        showCard(id)
        // On a help post the author's menu can mark it solved.
        openMenu(); click("Mark solved")
        assertEquals(true, doc("posts/$id").getBoolean("solved"))
        // With two images the "+1" tile opens the viewer; the mainClock advance lets it show.
        rule.onNodeWithText("+1").performClick(); rule.mainClock.advanceTimeBy(500)
        rule.onNodeWithText("1 / 2").assertExists()
        rule.onNodeWithContentDescription("Close").performClick()
        rule.onNodeWithText("1 / 2").assertDoesNotExist()
        // A double tap on the photos reacts with love.
        rule.onNodeWithText("+1").performTouchInput { doubleClick() }; rule.waitForIdle()
        assertEquals("love", doc("posts/$id/reactions/$me").getString("type"))
    }

    @Test
    fun mentionOpensTheProfileAndTranslateShowsTheTranslation() {
        val handle = "m" + newId().take(8).lowercase()
        val named = account("Mia", handle); Repo.auth.signOut()
        val id = seed(named, "@$handle")
        // Only one node may match "See translation" below, so only one of the two cards must offer
        // it.
        val arabic = seed(named, "مرحبا بكم في المزرعة")
        show { Column { listOf(id, arabic).forEach { Repo.post(it).collectAsState(null).value?.let { p -> PostCard(p, AppConfig()) } } } }
        // Clicking at the left edge hits the start of the mention text, which opens the profile.
        rule.onNodeWithText("@$handle").performTouchInput { click(centerLeft) }
        rule.waitForIdle()
        assertEquals(Route.Profile(named), Nav.stack.last())
        click("See translation")
        rule.onNodeWithText("Hide translation").assertExists()
    }

    @Test
    fun postDetailCommentReplyAndDelete() {
        val (_, id) = othersPost("Question ${newId()}")
        val me = account("Sam")
        show { PostDetailScreen(id) }
        rule.onNode(hasSetTextAction()).performTextInput("Nice farm")
        rule.onNodeWithContentDescription("Send").performClick(); rule.waitForIdle()
        rule.onNodeWithText("Nice farm").assertExists()
        click("Reply")
        // Sam replies to his own comment, so the reply targets his uid and name.
        rule.onNodeWithText("Replying to Sam").assertExists()
        rule.onNode(hasSetTextAction()).performTextInput("Thanks")
        rule.onNodeWithContentDescription("Send").performClick(); rule.waitForIdle()
        val comments = { runBlocking { Repo.comments(id).first() } }
        // The reply is the only comment with a non-blank parentId.
        val reply = comments().single { it.parentId.isNotBlank() }
        assertEquals(listOf("Thanks", me, "Sam"), listOf(reply.text, reply.replyToUid, reply.replyToName))
        assertEquals(2L, doc("posts/$id").getLong("comments"))
        // The first Delete belongs to the first comment; the second, inside the dialog, confirms
        // it.
        rule.onAllNodes(hasText("Delete") and hasClickAction())[0].performClick()
        rule.onNode(hasText("Delete") and hasClickAction() and hasAnyAncestor(isDialog())).performClick(); rule.waitForIdle()
        // Deleting the parent comment leaves its reply in place, and the counter drops to 1.
        assertEquals(listOf("Thanks"), comments().map { it.text })
        assertEquals(1L, doc("posts/$id").getLong("comments"))
        rule.onNodeWithText("1 Comments").assertExists()
    }

    @Test
    fun topicExploreSearchAndSavedScreens() {
        val me = account("Zed Quill")
        val word = "w" + newId().take(8).lowercase()
        // Likes of 40 and 50 let Explore rank the hot post above the tip.
        val tip = seed(me, "Tip $word", "topic" to "tips", "likes" to 40)
        val hot = seed(me, "Hot $word", "likes" to 50)
        // One composition switches screens through this state, so the same account and posts serve
        // all four.
        var screen by mutableStateOf("topic")
        show {
            when (screen) {
                "topic" -> TopicScreen("tips")
                "explore" -> ExploreScreen()
                "search" -> SearchScreen()
                else -> SavedScreen()
            }
        }
        rule.onNodeWithText("💡 Tips").assertExists(); rule.onNodeWithText("Tip $word").assertExists()
        screen = "explore"; rule.waitForIdle()
        val top = { t: String -> rule.onNodeWithText(t).fetchSemanticsNode().boundsInRoot.top }
        assertTrue(top("Hot $word") < top("Tip $word"))
        screen = "search"; rule.waitForIdle()
        rule.onNode(hasSetTextAction()).performTextInput(word)
        rule.onNodeWithText("Hot $word").assertExists()
        // Both posts are saved, but only hot goes into the "Trades" folder, which the folder
        // filter must show alone.
        runBlocking { Repo.toggleSave(tip); Repo.toggleSave(hot); Repo.setSavedFolder(hot, "Trades") }
        screen = "saved"; rule.waitForIdle()
        click("📁 Trades")
        rule.onNodeWithText("Hot $word").assertExists()
        assertTrue(rule.onAllNodesWithText("Tip $word").fetchSemanticsNodes().isEmpty())
    }

    // ---------- Rules ----------

    @Test
    fun aSecondPollVoteDoesNotCount() {
        val (_, id) = othersPost("Which crop?", "poll" to listOf("Corn", "Wheat"))
        val me = account()
        showCard(id)
        // Results stay hidden until the viewer votes.
        rule.onNodeWithText("vote to see results").assertExists()
        click("Corn")
        // A second vote for option 1 is ignored: the vote stays at index 0 and the count at 1.
        runBlocking { Repo.vote(id, 1) }
        rule.onNodeWithText("1 votes").assertExists()
        assertEquals(0L, doc("posts/$id/votes/$me").getLong("i"))
        assertEquals(mapOf(me to 0), runBlocking { Repo.pollVotes(id).first() })
    }

    @Test
    fun boostingAgainInsideTheWeekIsRefused() {
        val me = account()
        val id = seed(me, "Big harvest")
        showCard(id)
        openMenu(); click("Feature post (once a week)")
        assertEquals("Featured ✓ It shows once at the top of everyone's home", toast())
        assertTrue(doc("posts/$id").getLong("boostedAt")!! > 0)
        // After boosting, the menu label shows the time left before the next boost, here 6d 23h of
        // the week.
        openMenu(); click("Feature post (once a week) · 6d 23h")
        assertEquals("You can feature one post a week", toast())
    }

    @Test
    fun staffDeletingAndPinningAnothersPostIsLogged() {
        val (other, id) = othersPost("Spam ${newId()}")
        // The signed-in user becomes an admin, while the post belongs to othersPost's author.
        role(account(), "admin")
        showCard(id)
        openMenu(); click("📌 Pin for everyone")
        assertEquals(true, doc("posts/$id").getBoolean("pinned"))
        // The first Delete is the menu item and the second confirms it.
        openMenu(); click("Delete"); click("Delete")
        assertFalse(doc("posts/$id").exists())
        // Both staff actions are logged against the author's uid.
        assertEquals(setOf("pin_post", "delete_post"), modlog(other).toSet())
    }

    @Test
    fun staffRestoreAPostHiddenByReports() {
        // Five reports are seeded on the post, and Restore must set the count back to 0.
        val (other, id) = othersPost("Reported ${newId()}", "reports" to 5)
        role(account(), "mod")
        showCard(id)
        openMenu(); click("Restore")
        assertEquals(0L, doc("posts/$id").getLong("reports"))
        assertEquals(listOf("restore_post"), modlog(other))
    }

    @Test
    fun aPostWithATagShowsOnItsHashtagScreen() {
        account()
        val tag = "Farm" + newId().take(6)
        // createPost returns the new id, and its text is only the tag.
        val id = runBlocking { Repo.createPost("#$tag", "general", emptyList()) }
        show {
            when (val r = Nav.stack.last()) {
                is Route.Hashtag -> HashtagScreen(r.tag)
                else -> Repo.post(id).collectAsState(null).value?.let { PostCard(it, AppConfig()) }
            }
        }
        // Tapping the tag pushes a Hashtag route whose tag has no "#".
        rule.onNodeWithText("#$tag").performTouchInput { click(centerLeft) }; rule.waitForIdle()
        assertEquals(Route.Hashtag(tag), Nav.stack.last())
        assertEquals(2, rule.onAllNodesWithText("#$tag").fetchSemanticsNodes().size)   // the title and the post
    }

    @Test
    fun searchFindsAPersonByNameAndByHandle() {
        val handle = "q" + newId().take(8).lowercase()
        account("Zora Quimby", handle)
        // A second account does the search, so the match comes from another user's profile.
        Repo.auth.signOut(); account()
        show { SearchScreen() }
        click("People")
        // Lower-case "quimby" must match the display name "Zora Quimby".
        rule.onNode(hasSetTextAction()).performTextInput("quimby")
        rule.waitForIdle()
        rule.onNodeWithText("@$handle").assertExists()
        // A query of "@" plus the handle must find the same person.
        rule.onNode(hasSetTextAction()).performTextReplacement("@$handle")
        rule.waitForIdle()
        rule.onNodeWithText("Zora Quimby").assertExists()
    }

    @Test
    fun theDayLimitRefusesOneMorePost() {
        account()
        // A freshly signed-up account may create two posts in a day.
        runBlocking { repeat(2) { Repo.createPost("Post $it", "general", emptyList()) } }
        // The third createPost throws, and its message states the limit.
        val e = runCatching { runBlocking { Repo.createPost("One more", "general", emptyList()) } }.exceptionOrNull()
        assertEquals("Daily limit reached (2 posts). Verify your account to post more.", e?.message)
    }
}
