/*
 * Drives the group screens end to end under Robolectric against Repo. Each test signs accounts up
 * through Repo, seeds groups, posts and events directly, and renders the screen for the route on
 * top of Nav. It then clicks through the UI and checks both what is shown and the stored
 * documents. account() leaves the new user signed in and records its email for signIn(), while
 * group(), join() and direct Repo calls act as whoever is signed in at that moment, so the order
 * of account creation decides who owns, joins and views.
 */
package zone

import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.firestore.DocumentSnapshot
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** A tall screen, so that the whole form and a few members fit without scrolling. */
@Config(qualifiers = "h1000dp")
@RunWith(RobolectricTestRunner::class)
class GroupsTest {
    /**
     * setContent may be called only once per test, so a test renders once through showNav or
     * openGroup and later changes screens through Nav or sign-in, relying on showNav re-reading
     * Nav.stack.
     */
    @get:Rule val rule = createComposeRule()
    /**
     * Maps each uid made by account() to its generated email; every account shares one password.
     */
    private val emails = HashMap<String, String>()

    /**
     * Repo, Nav and Prefs keep state between tests, so each test starts signed out, in English so
     * the asserted texts match, and on the Groups tab.
     */
    @Before fun signedOut() {
        Prefs.init(ApplicationProvider.getApplicationContext())
        Prefs.setLang("en")
        Repo.start(); Repo.auth.signOut()
        Nav.tab(Route.Groups)
    }

    /** The screen of the route on top of Nav, as the shell shows it. */
    private fun showNav() = rule.setContent {
        AppTheme(AppConfig()) {
            // key(r) drops remembered screen state when the route instance changes, so moving
            // between two routes of the same kind, such as two Group ids, starts a fresh screen.
            when (val r = Nav.stack.last()) {
                is Route.CreateGroup -> key(r) { CreateGroupScreen(r.editId) }
                is Route.Group -> key(r) { GroupScreen(r.id) }
                else -> GroupsScreen()
            }
        }
    }
    /**
     * Text of the most recent toast Robolectric captured, or null when none was shown.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * A missing document gives a snapshot whose exists() is false, which the leave, reject and
     * remove checks rely on.
     */
    private fun doc(path: String): DocumentSnapshot = runBlocking { Repo.db.document(path).get().await() }
    private fun account(name: String): String = runBlocking {
        // newId() keeps the address and the "u"-prefixed username apart from accounts made by
        // other tests or earlier runs.
        val email = "${name.lowercase()}-${newId()}@mail.example"
        Repo.signUp(email, "secret123", name, "u" + newId().take(8).lowercase())
        // Sign-up leaves the new user signed in; the uid is returned and its email remembered for
        // signIn.
        Repo.uid!!.also { emails[it] = email }
    }
    /**
     * Signs out first, then waits for idle so an open screen recomposes for the new user; getValue
     * throws for a uid not made by account().
     */
    private fun signIn(uid: String) = runBlocking { Repo.auth.signOut(); Repo.signIn(emails.getValue(uid), "secret123"); rule.waitForIdle() }
    private fun group(name: String, privacy: String = "public", rules: String = "", question: String = "") =
        runBlocking { Repo.createGroup(Group(name = name, privacy = privacy, rules = rules, question = question)) }
    /**
     * Rebuilds the Group from its stored document and joins as the signed-in user; for a private
     * group the tests expect a request instead of a membership.
     */
    private fun join(gid: String) = runBlocking { Repo.joinGroup(Repo.groupFrom(gid, doc("groups/$gid").data!!), Repo.uid!!) }
    private fun click(text: String, i: Int = 0) {
        // Takes the i-th clickable node with exactly this text; scrolling sits in runCatching
        // because performScrollTo throws when the node has no scrollable ancestor.
        rule.onAllNodes(hasText(text) and hasClickAction())[i].also { runCatching { it.performScrollTo() } }.performClick()
        rule.waitForIdle()
    }
    /**
     * Top edge in root coordinates, used to compare vertical order; fails unless exactly one node
     * has the text.
     */
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top
    /**
     * Unlike onNodeWithText, this does not fail on zero or several matches.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /** The ⋮ buttons (clickable, no text) in [name]'s member row. */
    private fun menus(name: String) = rule.onAllNodes(hasClickAction() and hasAnyAncestor(hasText(name)) and
        SemanticsMatcher("no text") { SemanticsProperties.Text !in it.config })
    /**
     * Calls setContent, so it can run only once per test.
     */
    private fun openGroup(gid: String) { Nav.go(Route.Group(gid)); showNav() }

    // ---------- Jobs ----------

    @Test
    fun groupsTabPutsMyGroupsFirstAndSearchFindsTheExactHandleFirst() {
        // A fresh handle per run keeps the exact-handle search from matching groups left by
        // earlier runs.
        val h = "g" + newId().take(8).lowercase()
        account("Ann")
        // Bakers gets h as its handle while Club $h only has h in its name, so the search must
        // rank the handle match above the name match.
        val bakers = group("Bakers"); runBlocking { Repo.setGroupHandle(bakers, "", h) }
        group("Club $h")
        // Bob, created last, stays signed in, so Farmers is his only group and should appear below
        // the My groups heading.
        account("Bob")
        val farmers = "Farmers ${newId()}"
        group(farmers)
        showNav()
        assertTrue(top("My groups") < top(farmers))
        // With "@h" typed, Farmers matches neither handle nor name and must drop out of the list.
        rule.onNode(hasSetTextAction()).performTextInput("@$h")
        rule.waitForIdle()
        assertTrue(top("Bakers") < top("Club $h"))
        assertFalse(shown(farmers))
        click("Bakers")
        assertEquals(Route.Group(bakers), Nav.stack.last())
    }

    /**
     * The creator fills the form, saves and lands on the new group's route; a second pass edits it
     * through Route.CreateGroup(gid).
     */
    @Test
    fun createAPrivateGroupWithAHandleThenEditIt() {
        val ann = account("Ann")
        val h = "g" + newId().take(8).lowercase()
        Nav.go(Route.CreateGroup(null))
        showNav()
        rule.onNodeWithText("Group name").performTextInput("Growers")
        rule.onNodeWithText("Group username (optional)").performTextInput(h)
        click("Private")
        rule.onNodeWithText("Join question (optional)").performScrollTo().performTextInput("Your level?")
        rule.onNodeWithText("Group rules").performScrollTo().performTextInput("Be kind")
        click("Save")
        val gid = (Nav.stack.last() as Route.Group).id
        val g = Repo.groupFrom(gid, doc("groups/$gid").data!!)
        // memberCount is compared as a string so every field fits in one list; the creator is
        // owner and sole member.
        assertEquals(listOf("Growers", "private", "Your level?", "Be kind", h, ann, "1"),
            listOf(g.name, g.privacy, g.question, g.rules, g.handle, g.ownerUid, "${g.memberCount}"))
        assertEquals("owner", doc("groups/$gid/members/$ann").getString("role"))
        // groupHandles/<handle> maps the handle back to its group id.
        assertEquals(gid, doc("groupHandles/$h").getString("gid"))
        Nav.go(Route.CreateGroup(gid))
        rule.waitForIdle()
        // The name field is found by its current text, which proves the edit form loaded the
        // stored group.
        rule.onNodeWithText("Growers").performTextReplacement("Growers Club")
        click("Public")
        click("Save")
        assertEquals("Saved ✓", toast())
        // Switching the group to public is expected to clear the join question to an empty string.
        assertEquals(listOf("Growers Club", "public", ""), listOf("name", "privacy", "question").map { doc("groups/$gid").getString(it) })
    }

    /**
     * Bob, not yet a member, can read the public group's posts; joining first shows the rules, and
     * only confirming them writes the membership and the count of 2.
     */
    @Test
    fun joinAnOpenGroupAfterItsRulesWriteInItAndLeave() {
        val ann = account("Ann")
        val gid = group("Open", rules = "No spam")
        runBlocking { Repo.createPost("Hello group", "general", emptyList(), groupId = gid) }
        val bob = account("Bob")
        openGroup(gid)
        assertTrue(shown("Hello group"))
        click("Join group")
        assertTrue(shown("No spam"))
        click("Got it ✓")
        assertEquals("member", doc("groups/$gid/members/$bob").getString("role"))
        assertEquals(2L, doc("groups/$gid").getLong("memberCount"))
        click("Write in group")
        assertEquals(Route.CreatePost(null, gid), Nav.stack.last())
        Nav.back(); rule.waitForIdle()
        // Leaving deletes the member document and removes Bob from the members array.
        click("Joined")
        click("Leave")
        assertFalse(doc("groups/$gid/members/$bob").exists())
        assertEquals(listOf(ann), doc("groups/$gid").get("members"))
    }

    @Test
    fun theOwnerPinsAPostToTheTopOfTheGroup() {
        account("Ann")
        val gid = group("Pins")
        val first = runBlocking { Repo.createPost("First post", "general", emptyList(), groupId = gid) }
        // Gives the two posts different createdAt values so the newest-first order is
        // deterministic.
        java.lang.Thread.sleep(5)
        runBlocking { Repo.createPost("Second post", "general", emptyList(), groupId = gid) }
        openGroup(gid)
        assertTrue(top("Second post") < top("First post"))
        // Index 1 is the lower card, First post, because the newer Second post sits above it.
        rule.onAllNodes(hasText("Pin in group") and hasClickAction())[1].performClick()
        rule.waitForIdle()
        assertEquals(first, doc("groups/$gid").getString("pinnedPostId"))
        assertTrue(shown("📌 Pinned in group"))
        assertTrue(top("First post") < top("Second post"))
    }

    @Test
    fun anAdminAddsAGroupEventInThreeStepsAndDeletesOne() {
        val ann = account("Ann")
        val gid = group("Events")
        // Dated a day ahead (86,400,000 ms) so the event counts as upcoming.
        runBlocking { Repo.addGroupEvent(gid, "Friday trade", System.currentTimeMillis() + 86_400_000L) }
        openGroup(gid)
        click("Events")
        assertTrue(shown("Friday trade"))
        rule.onNodeWithContentDescription("Delete").performClick()
        rule.waitForIdle()
        assertFalse(shown("Friday trade"))
        click("Add event")
        rule.onNode(hasSetTextAction()).performTextInput("Harvest fair")
        // Both Next steps keep their defaults, so only the typed title is checked.
        click("Next")
        click("Next")
        click("Save")
        val events = runBlocking { Repo.db.collection("groups/$gid/gevents").get().await().documents }
        // A one-item list proves the seeded event was deleted and the new one records its creator.
        assertEquals(listOf("Harvest fair" to ann), events.map { it.getString("title") to it.getString("createdBy") })
    }

    // ---------- Rules ----------

    @Test
    fun aPrivateGroupsJoinIsARequestUntilAnAdminApprovesIt() {
        // Carol's join() on this private group becomes a pending request, which is why Ann later
        // sees two requests.
        val ann = account("Ann")
        val gid = group("Secret", privacy = "private", question = "Your level?")
        val carol = account("Carol")
        join(gid)
        val bob = account("Bob")
        openGroup(gid)
        assertTrue(shown("This is a private group"))
        click("Request to join")
        assertTrue(shown("Your level?"))
        rule.onNodeWithText("Your answer").performTextInput("42")
        click("Send")
        assertEquals("42", doc("groups/$gid/requests/$bob").getString("answer"))
        // The answer is stored in the request; no member document exists until approval.
        assertFalse(doc("groups/$gid/members/$bob").exists())
        assertTrue(shown("Request sent (cancel)"))
        signIn(ann)
        click("Join requests (2)")
        // The first Approve belongs to Carol, who is added after Ann.
        click("Approve", 0)
        assertEquals(listOf(ann, carol), doc("groups/$gid").get("members"))
        assertEquals("member", doc("groups/$gid/members/$carol").getString("role"))
        // The remaining Reject is Bob's; it deletes his request without a membership, so
        // memberCount stays at 2.
        click("Reject")
        assertFalse(doc("groups/$gid/requests/$bob").exists() || doc("groups/$gid/members/$bob").exists())
        assertEquals(2L, doc("groups/$gid").getLong("memberCount"))
    }

    /**
     * A plain member sees no ⋮ menus, the owner can promote, and an admin can remove members but
     * not promote them or touch the owner.
     */
    @Test
    fun onlyTheOwnerAndAdminsSetRolesOrRemoveMembers() {
        val ann = account("Ann")
        val gid = group("Roles")
        val bob = account("Bob"); join(gid)
        val carol = account("Carol"); join(gid)
        signIn(bob)
        openGroup(gid)
        click("Members")
        assertEquals(0, menus("Carol").fetchSemanticsNodes().size + menus("Ann").fetchSemanticsNodes().size)
        signIn(ann)
        menus("Bob")[0].performClick()
        click("Make admin")
        assertEquals("admin", doc("groups/$gid/members/$bob").getString("role"))
        signIn(bob)
        assertEquals(0, menus("Ann").fetchSemanticsNodes().size)
        menus("Carol")[0].performClick()
        rule.waitForIdle()
        assertFalse(shown("Make admin"))
        click("Remove from group")
        assertFalse(doc("groups/$gid/members/$carol").exists())
        // Removing Carol leaves Ann and Bob, so memberCount drops from 3 to 2.
        assertEquals(2L, doc("groups/$gid").getLong("memberCount"))
    }

    @Test
    fun aMutedMemberCannotPostInTheGroupUntilTheMuteEnds() {
        val ann = account("Ann")
        val gid = group("Quiet")
        val bob = account("Bob"); join(gid)
        signIn(ann)
        openGroup(gid)
        click("Members")
        menus("Bob")[0].performClick()
        click("Mute 1 day")
        // The bound is a little under a day (86,000,000 rather than 86,400,000 ms) so time passing
        // during the test cannot fail it.
        assertTrue(doc("groups/$gid/members/$bob").getLong("mutedUntil")!! > System.currentTimeMillis() + 86_000_000L)
        signIn(bob)
        assertTrue(shown("You're temporarily muted in this group"))
        // Repo.createPost itself refuses with the message the screen shows; posting outside the
        // group still works.
        val refused = runCatching { runBlocking { Repo.createPost("Let me talk", "general", emptyList(), groupId = gid) } }.exceptionOrNull()
        assertEquals("You're temporarily muted in this group", refused?.message)
        runBlocking { Repo.createPost("Elsewhere", "general", emptyList()) }
        // Moving mutedUntil one millisecond into the past ends the mute.
        runBlocking { Repo.db.document("groups/$gid/members/$bob").update("mutedUntil", System.currentTimeMillis() - 1).await() }
        runBlocking { Repo.createPost("Back again", "general", emptyList(), groupId = gid) }
        click("Posts")
        assertTrue(shown("Back again"))
    }

    /**
     * Typing the taken handle in upper case must still be refused; the group is created anyway,
     * only without a handle, and the first group keeps it.
     */
    @Test
    fun aHandleTakenByAnotherGroupIsRefused() {
        val h = "g" + newId().take(8).lowercase()
        account("Ann")
        val first = group("First"); runBlocking { Repo.setGroupHandle(first, "", h) }
        Nav.go(Route.CreateGroup(null))
        showNav()
        rule.onNodeWithText("Group name").performTextInput("Second")
        rule.onNodeWithText("Group username (optional)").performTextInput(h.uppercase())
        click("Save")
        assertEquals("This username is taken by another group", toast())
        val second = (Nav.stack.last() as Route.Group).id
        assertEquals("", doc("groups/$second").getString("handle"))
        assertEquals(first, doc("groupHandles/$h").getString("gid"))
    }
}
