/*
 * Exercises the community features under Robolectric: help requests with their open limit, helpers
 * and delete rights, solved posts and best answers, the help and rating leaderboards, and
 * admin-only events. Setup clears helpRequests, events and solutions, so counts, single() and
 * leaderboard lookups see only what the current test writes. Profiles, posts and groups keep
 * earlier data, so tests address them through fresh ids or filters. The user helper signs up an
 * account that becomes the current user, so the last user call decides who acts on the screen.
 * After each UI action the test reads the database or Nav.stack directly.
 */
package zone

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BoardTest {
    @get:Rule val rule = createComposeRule()

    @Before fun fresh() {
        Prefs.init(ApplicationProvider.getApplicationContext())
        Prefs.setLang("en")
        Repo.start(); Repo.auth.signOut()
        // Deletes every document of the three collections one at a time, awaiting each delete.
        // Without this, single(), isEmpty() and the leaderboard assertions would also see
        // documents left by other tests.
        runBlocking { for (c in listOf("helpRequests", "events", "solutions")) Repo.db.collection(c).get().await().documents.forEach { it.reference.delete().await() } }
    }

    private fun show(screen: @androidx.compose.runtime.Composable () -> Unit) = rule.setContent { AppTheme(AppConfig()) { screen() } }
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun db(c: String) = Repo.db.collection(c)
    private fun docs(c: String) = runBlocking { db(c).get().await().documents }
    /** Signs up a new account named [name]; it becomes the signed-in user. */
    private fun user(name: String, role: String = "user", extra: Map<String, Any> = emptyMap()) = runBlocking {
        // Creating the auth user also signs it in; newId makes the address unique.
        val uid = Repo.auth.createUserWithEmailAndPassword("$name-${newId()}@mail.example", "secret123").await().user!!.uid
        // update, unlike set, needs the profile document to exist, so it has to be there once the
        // account is created. Name, role and any extra fields such as rating totals are written
        // onto it.
        db("profiles").document(uid).update(mapOf("name" to name, "role" to role) + extra).await()
        uid
    }
    /**
     * Posts through Repo with the 🔩 emoji as the current user, then finds the stored document by
     * its text; first throws if no such document was written.
     */
    private fun ask(text: String) = runBlocking { Repo.addHelpRequest(text, "🔩"); docs("helpRequests").first { it.getString("text") == text } }

    @Test
    fun postARequestMarkItDoneReopenAndDeleteIt() {
        val me = user("Rana")
        show { RequestsBoardScreen() }
        // The label is matched in the unmerged tree because it sits inside a node whose semantics
        // are merged.
        rule.onNodeWithText("New request", useUnmergedTree = true).performClick()
        rule.onNodeWithText("What do you need?").performTextInput("5 nails")
        rule.onNodeWithText("Post").performClick()
        rule.waitForIdle()
        assertEquals("Posted ✓", toast())
        val doc = docs("helpRequests").single()
        // A request posted from the dialog stores the poster's uid and name, the 🙏 emoji and done
        // = false. The card shows the emoji and text joined by a space.
        assertEquals(listOf(me, "Rana", "🙏", false), listOf(doc.getString("uid"), doc.getString("name"), doc.getString("emoji"), doc.getBoolean("done")))
        rule.onNodeWithText("🙏 5 nails").assertExists()
        // Done and Reopen flip the same done flag, which is read back from the database after each
        // press.
        rule.onNodeWithText("Done").performClick()
        rule.waitForIdle()
        assertEquals(true, docs("helpRequests").single().getBoolean("done"))
        rule.onNodeWithText("Reopen").performClick()
        rule.waitForIdle()
        assertEquals(false, docs("helpRequests").single().getBoolean("done"))
        rule.onNodeWithContentDescription("Delete").performClick()
        rule.waitForIdle()
        assertTrue(docs("helpRequests").isEmpty())
    }

    @Test
    fun offeringHelpCountsItAndOpensTheChatWithTheAsker() {
        val asker = user("Asker")
        ask("wood planks")
        user("Helper")
        show { RequestsBoardScreen() }
        // Matched as a substring because the button's full text may hold more than these words.
        rule.onNodeWithText("I can help", substring = true).performClick()
        rule.waitForIdle()
        // One press leaves helpers at 1 and pushes a chat route keyed by the asker's uid.
        assertEquals(1L, docs("helpRequests").single().getLong("helpers"))
        assertEquals(Route.Chat(asker), Nav.stack.last())
    }

    @Test
    fun aFourthOpenRequestIsRefusedUntilOneIsDone() {
        user("Busy")
        // Three open requests from the same user fill the limit; the first is kept so it can be
        // closed later.
        val first = ask("r0"); ask("r1"); ask("r2")
        show { RequestsBoardScreen() }
        rule.onNodeWithText("New request", useUnmergedTree = true).performClick()
        rule.onNodeWithText("What do you need?").performTextInput("r3")
        rule.onNodeWithText("Post").performClick()
        rule.waitForIdle()
        // The UI refuses the fourth with a toast, and the stored count stays at 3.
        assertEquals("You have 3 open requests, close one first.", toast())
        assertEquals(3, docs("helpRequests").size)
        // Closing r0 drops the open count to 2, so r3 is accepted. With r1, r2 and r3 open, r4
        // throws LimitReached, leaving four documents: one done and three open.
        runBlocking { Repo.setHelpDone(first.id, true); Repo.addHelpRequest("r3", "🔩") }
        assertThrows(Repo.LimitReached::class.java) { runBlocking { Repo.addHelpRequest("r4", "🔩") } }
        assertEquals(4, docs("helpRequests").size)
    }

    @Test
    fun onlyTheOwnerOrStaffMayDeleteARequest() {
        user("Owner"); ask("seeds")
        val other = user("Other")
        show { RequestsBoardScreen() }
        rule.onNodeWithText("🔩 seeds").assertExists()
        // Other is neither owner nor staff, so no Delete icon shows. After the role becomes mod in
        // the profile, the icon appears on the screen already shown, so the screen follows role
        // changes live.
        rule.onNodeWithContentDescription("Delete").assertDoesNotExist()
        runBlocking { db("profiles").document(other).update("role", "mod").await() }
        rule.onNodeWithContentDescription("Delete").performClick()
        rule.waitForIdle()
        assertTrue(docs("helpRequests").isEmpty())
    }

    @Test
    fun markingAHelpPostSolvedFromItsCard() = runBlocking {
        val id = newId()
        db("posts").document(id).set(mapOf("uid" to "u1", "text" to "help?", "solved" to false)).await()
        // postFrom builds a Post from the id and the given fields, and the toggle turns the stored
        // solved flag from false to true.
        toggleSolvedFromCard(Repo.postFrom(id, mapOf("solved" to false)), ApplicationProvider.getApplicationContext())
        assertEquals(true, db("posts").document(id).get().await().getBoolean("solved"))
        // A post with no stored document makes the toggle fail, and the failure is reported
        // through a toast with some text.
        toggleSolvedFromCard(Post(id = "gone-$id"), ApplicationProvider.getApplicationContext())
        assertTrue(toast().isNotBlank())
    }

    private fun solution(helper: String, daysAgo: Int) = runBlocking {
        // Dates the solution daysAgo whole days back plus one more second. For example, daysAgo 1
        // gives now − 86,401,000 ms, and daysAgo 0 still lands one second in the past.
        db("solutions").add(mapOf("helperUid" to helper, "at" to System.currentTimeMillis() - daysAgo * 86_400_000L - 1000)).await()
    }

    @Test
    fun theAuthorsBestAnswerSolvesThePostAndCountsForItsHelper() {
        val helper = user("Hal")
        val post = db("posts").document()
        runBlocking { post.set(mapOf("uid" to "x", "text" to "Which seed?", "topic" to "help", "createdAt" to 1L)).await() }
        // The answer is added while Hal is signed in, which makes Hal its author.
        runBlocking { Repo.addComment(post.id, "Wheat", "x") }
        Repo.auth.signOut(); val asker = user("Ada")
        // Ada signs up after Hal signs out and is set as the post's author, so she is the one
        // choosing the best answer.
        runBlocking { post.update("uid", asker).await() }
        show { PostDetailScreen(post.id) }
        rule.onNodeWithText("Best answer ✓").performScrollTo().performClick()
        rule.waitUntil(3_000) { toast() == "Marked as best answer 🌟" }
        assertEquals(true, runBlocking { post.get().await().getBoolean("solved") })
        // Marking the best answer both sets solved and credits the comment's author, so Hal has
        // one point. Unmarking removes it, and the list is empty again because setup emptied
        // solutions.
        assertEquals(listOf(Repo.Leader(helper, 1)), runBlocking { Repo.topHelpers() })
        rule.onNodeWithText("Unmark best").performScrollTo().performClick()
        rule.waitUntil(3_000) { toast() == "Selection removed" }
        assertEquals(emptyList<Repo.Leader>(), runBlocking { Repo.topHelpers() })
    }

    @Test
    fun leaderboardTabsShowHelpersTopRatedAndGroups() {
        val ali = user("Ali"); val noor = user("Noor", extra = mapOf("ratingCount" to 40, "ratingSum" to 196))
        solution(ali, 1); solution(noor, 2); solution(noor, 3)
        val gid = newId()
        runBlocking { db("groups").document(gid).set(mapOf("name" to "Big Farm", "memberCount" to 9_999)).await() }
        show { LeaderboardScreen() }
        // The list loads asynchronously; waiting for Noor's 2 help points ensures the scores are
        // in before the order is compared.
        rule.waitUntil(3_000) { rule.onAllNodesWithText("2 help points").fetchSemanticsNodes().isNotEmpty() }
        val top = { t: String -> rule.onNodeWithText(t).fetchSemanticsNode().boundsInRoot.top }
        // Noor (2 points) ranks above Ali (1 point), which is checked through the vertical
        // position of the name nodes.
        assertTrue(top("Noor") < top("Ali"))
        rule.onNodeWithText("Top rated").performClick()
        // Noor's average is 196 / 40 = 4.9, shown next to her 40 ratings.
        rule.onNodeWithText("⭐ 4.9 · 40").assertExists()
        rule.onNodeWithText("Groups").performClick()
        rule.onNodeWithText("Big Farm").performClick()
        // Tapping a group in the Groups tab pushes its route onto Nav.stack.
        assertEquals(Route.Group(gid), Nav.stack.last())
    }

    @Test
    fun leaderboardOrdersByTheScoreOfTheLastSevenDaysAndTheRating() = runBlocking {
        // Counting only the last seven days: a has day 1 → 1, and b has days 1 and 6 → 2. c has
        // day 0 only, since days 8 and 9 fall outside → 1. So b leads, while a and c tie at 1 and
        // their order is not checked.
        solution("a", 1); solution("b", 1); solution("b", 6); solution("c", 0); solution("c", 8); solution("c", 9)
        val top = Repo.topHelpers()
        assertEquals(Repo.Leader("b", 2), top.first())
        assertEquals(setOf(Repo.Leader("a", 1), Repo.Leader("c", 1)), top.drop(1).toSet())
        // All three average 5.0 (10/2, 5000/1000, 50/10). Few, with two ratings, is left out, and
        // Many ranks right above Some. Profiles from other tests may also appear in topRated,
        // hence the filter and the adjacency check.
        val few = user("Few", extra = mapOf("ratingCount" to 2, "ratingSum" to 10))
        val many = user("Many", extra = mapOf("ratingCount" to 1000, "ratingSum" to 5000))
        val some = user("Some", extra = mapOf("ratingCount" to 10, "ratingSum" to 50))
        val rated = Repo.topRated().map { it.uid }
        assertFalse(few in rated)
        assertEquals(listOf(many, some), rated.filter { it == many || it == some })
        assertEquals(rated.indexOf(many) + 1, rated.indexOf(some))
    }

    @Test
    fun anAdminAddsEditsAndDeletesAnEvent() {
        user("Boss", role = "admin")
        show { EventsSection() }
        // Setup cleared events, so the empty-state text shows, and the admin is offered Add event.
        rule.onNodeWithText("No upcoming events").assertExists()
        rule.onNodeWithText("Add event").performClick()
        rule.onNodeWithText("Event name").performTextInput("Derby")
        rule.onNodeWithText("Save").performClick()
        rule.waitForIdle()
        assertEquals("Saved ✓", toast())
        val ev = docs("events").single()
        // Saving with only a name stores that title and a days value of 1.
        assertEquals(listOf("Derby", 1L), listOf(ev.getString("title"), ev.getLong("days")))
        // Tapping the card opens the editor, which holds the Delete button for the admin.
        rule.onNodeWithText("📅 Derby").performClick()
        rule.onNodeWithText("Delete").performClick()
        rule.waitForIdle()
        assertTrue(docs("events").isEmpty())
    }

    @Test
    fun onlyAdminsCanEditAnEvent() {
        // Saved while signed out, starting three days ahead so it counts as upcoming.
        runBlocking { Repo.saveEvent(GameEvent(title = "Race", start = System.currentTimeMillis() + 3 * 86_400_000L)) }
        user("Player")
        show { EventsSection() }
        // A regular user sees no Add event, and tapping the card opens no editor with the Event
        // name field.
        rule.onNodeWithText("Add event").assertDoesNotExist()
        rule.onNodeWithText("📅 Race").performClick()
        rule.onNodeWithText("Event name").assertDoesNotExist()
    }
}
