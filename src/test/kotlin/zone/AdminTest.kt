/*
 * Robolectric tests of the staff side of the app: admin pages, stats, verification requests,
 * settings, topics, reports, member bans, roles, the studio's banner and season, awards and pins.
 * Each test signs up fresh accounts through Repo.auth and seeds roles and documents straight into
 * Repo.db. It then renders a screen with the compose rule, or calls an action directly. The checks
 * cover stored documents, Repo and Official state, the latest toast and the modlog. The account
 * created last is the one acting, so the order of account calls matters. Tests that change
 * config/app reset it at the end.
 */
package zone

import android.content.Context
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * Robolectric provides the Android context, the toast shadow and the looper that the compose rule
 * runs on.
 */
@RunWith(RobolectricTestRunner::class)
class AdminTest {
    @get:Rule val rule = createComposeRule()
    /**
     * One day in milliseconds, used for verification and ban windows.
     */
    private val day = 86_400_000L

    @Before fun start() {
        Prefs.init(ApplicationProvider.getApplicationContext())
        // Assertions match visible English text and toasts, so the language is fixed to English.
        Prefs.setLang("en")
        // Signs out after starting Repo and Official, so no account from an earlier test is
        // acting.
        Repo.start(); Official.start(); Repo.auth.signOut()
        // Navigation starts from the feed, so Nav.stack.last() checks see only what the test
        // pushes.
        Nav.stack.clear(); Nav.stack.add(Route.Feed)
    }

    /**
     * Every screen is wrapped in AppTheme with a default AppConfig.
     */
    private fun show(screen: @androidx.compose.runtime.Composable () -> Unit) = rule.setContent { AppTheme(AppConfig()) { screen() } }
    /**
     * Returns the text of the latest toast shown in this test.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun doc(path: String) = runBlocking { Repo.db.document(path).get().await() }
    private fun seed(path: String, data: Map<String, Any?>) = runBlocking { Repo.db.document(path).set(data).await() }
    private fun update(uid: String, data: Map<String, Any?>) = runBlocking { Repo.db.collection("profiles").document(uid).update(data).await() }
    /**
     * Deletes the documents one by one. Tests use this to start the report and request queues
     * empty.
     */
    private fun clear(collection: String) = runBlocking { Repo.db.collection(collection).get().await().documents.forEach { it.reference.delete().await() } }
    /**
     * Returns (action, target) pairs from every modlog document. Older entries remain, so tests
     * check with in rather than equality.
     */
    private fun actions() = runBlocking { Repo.db.collection("modlog").get().await().documents.map { it.getString("action") to it.getString("target") } }

    /** A signed-in account named [name] with [role] seeded on its profile, as a console would. */
    private fun account(name: String, role: String = "user", perms: List<String> = emptyList(), email: String = "${newId()}@mail.example"): String {
        // The tests rely on the account created here becoming the acting user.
        val uid = runBlocking { Repo.auth.createUserWithEmailAndPassword(email, "secret123").await().user!!.uid }
        // update writes only these three fields on profiles/{uid}.
        update(uid, mapOf("name" to name, "role" to role, "perms" to perms))
        return uid
    }

    @Test
    fun adminHomeShowsPagesByRightsAndSendsALoggedBroadcast() {
        // A mod with only the reports right sees Reports, but neither the settings page nor the
        // broadcast form.
        val uid = account("Mona", "mod", listOf("reports"))
        show { AdminHomeScreen() }
        rule.onNodeWithText("Reports").assertExists()
        assertTrue(rule.onAllNodesWithText("Community settings").fetchSemanticsNodes().isEmpty())
        assertTrue(rule.onAllNodesWithText("Announcement to all users").fetchSemanticsNodes().isEmpty())
        // Raising the role while the screen is open brings in the admin pages, so the screen
        // follows the profile as it changes.
        update(uid, mapOf("role" to "admin"))
        rule.onNodeWithText("Community settings").assertExists()
        val text = "Harvest fair ${newId()}"
        // The broadcast form sits below the fold, so the test scrolls to it before typing.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Send to everyone"))
        rule.onNodeWithText("Announcement text").performTextInput(text)
        rule.onNodeWithText("Send to everyone").performClick()
        // The first click opens a confirmation. The last node with the same text is its confirm
        // button.
        rule.onAllNodesWithText("Send to everyone").onLast().performClick()
        rule.waitForIdle()
        assertEquals("Sent ✅ arrives within a minute", toast())
        assertTrue(runBlocking { Repo.db.collection("broadcasts").whereEqualTo("text", text).get().await().size() } == 1)
        // Checks for exactly one broadcast with this text, and a modlog entry with action
        // broadcast and an empty target.
        assertTrue("broadcast" to "" in actions())
    }

    @Test
    fun statsCountFromTheData() {
        val uid = account("Sami", "admin")
        // Counts are read before and after rather than fixed, because other tests leave data
        // behind.
        val before = runBlocking { Repo.adminStats() }
        update(uid, mapOf("verified" to true, "verifiedUntil" to System.currentTimeMillis() + day))
        seed("posts/${newId()}", mapOf("uid" to uid, "text" to "hi", "createdAt" to System.currentTimeMillis()))
        // createdAt 1 is long past. It counts toward s_verifs, which records requests, not posts.
        seed("verifRequests/${newId()}", mapOf("uid" to "someone", "createdAt" to 1L))
        val after = runBlocking { Repo.adminStats() }
        // Each stat must rise by exactly one, from the verified profile, the post, today's post
        // and the request. k names any stat that fails.
        for (k in listOf("s_verified", "s_posts", "s_posts_today", "s_verifs")) assertEquals(k, before[k]!! + 1, after[k])
        show { AdminStatsScreen() }
        rule.onNodeWithText("Currently verified").assertExists()
        rule.onNodeWithText("Posts today").assertExists()
    }

    @Test
    fun verifRequestsAreApprovedForTheDaysAskedOrRejectedAndLogged() {
        // Clearing the queue leaves only the two requests seeded below.
        clear("verifRequests")
        val vera = account("Vera"); val rex = account("Rex")
        // Vera asks for 60 days. Rex's request has no days field. The test expects Vera's row to
        // come first.
        seed("verifRequests/$vera", mapOf("uid" to vera, "name" to "Vera", "days" to 60, "createdAt" to 1L))
        seed("verifRequests/$rex", mapOf("uid" to rex, "name" to "Rex", "createdAt" to 2L))
        // Created last, so the admin is the one signed in when the screen renders.
        account("Ada", "admin")
        show { AdminVerifsScreen() }
        rule.onAllNodesWithText("Approve")[0].performClick()
        rule.waitForIdle()
        assertEquals("Verification enabled ✔", toast())
        val p = runBlocking { Repo.loadProfile(vera)!! }
        // An end more than 59 days ahead shows that the 60 days asked for were used.
        assertTrue(p.verifiedNow() && p.verifiedUntil > System.currentTimeMillis() + 59 * day)
        assertFalse(doc("verifRequests/$vera").exists())
        // With Vera's row gone, only Rex's Reject remains, so onNodeWithText finds a single node.
        rule.onNodeWithText("Reject").performClick()
        rule.waitForIdle()
        assertFalse(doc("verifRequests/$rex").exists() || runBlocking { Repo.loadProfile(rex)!! }.verifiedNow())
        assertTrue(("approve_verify" to vera) in actions() && ("reject_verify" to rex) in actions())
    }

    @Test
    fun verifiedNowHoldsUntilTheEndAndNotAfterExpiryOrRevoke() = runBlocking {
        val uid = account("Vic")
        Repo.extendVerif(uid, 30)
        assertTrue(Repo.loadProfile(uid)!!.verifiedNow())
        // Backdates the end by one second to simulate expiry.
        update(uid, mapOf("verifiedUntil" to System.currentTimeMillis() - 1000))
        assertFalse(Repo.loadProfile(uid)!!.verifiedNow())
        Repo.extendVerif(uid, 10)
        val until = Repo.loadProfile(uid)!!.verifiedUntil - System.currentTimeMillis()
        // Extending an expired verification counts from now, not from the old end. Example: 10
        // days leaves between 9 and 10 days.
        assertTrue("expired time restarts from now", until in 9 * day..10 * day)
        Repo.revokeVerif(uid)
        assertFalse(Repo.loadProfile(uid)!!.verifiedNow())
    }

    @Test
    fun settingsSavedHereTurnOnMaintenanceForNonAdminsOnly() {
        account("Ali", "admin")
        show { AdminSettingsScreen() }
        // The only toggle on the page is taken to be the maintenance switch.
        rule.onNode(isToggleable()).performScrollTo().performClick()
        // performTextReplacement replaces the field's text, so the value becomes exactly 7.
        rule.onNodeWithText("Minimum allowed version code").performScrollTo().performTextReplacement("7")
        rule.onNodeWithText("Save").performClick()
        rule.waitForIdle()
        assertTrue(Repo.config.value.maintenance)
        assertEquals(7, Repo.config.value.minVersion)
        // App's gate: `!isAdmin && config.maintenance` shows MaintenanceScreen.
        assertFalse(!Repo.isAdmin() && Repo.config.value.maintenance)
        // Signing up Noor replaces the admin as the current user, so the same gate now holds.
        account("Noor")
        assertTrue(!Repo.isAdmin() && Repo.config.value.maintenance)
        // Resets config/app to an empty document, so later tests start without maintenance.
        seed("config/app", emptyMap())
    }

    @Test
    fun topicsAreAddedHiddenMovedAndSaved() {
        account("Tam", "admin")
        // The random suffix keeps the topic unique across runs.
        val name = "Seeds ${newId().take(5)}"
        show { AdminTopicsScreen() }
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Add topic"))
        rule.onNodeWithText("Add topic").performClick()
        rule.onNodeWithText("Name (English)").performTextInput(name)
        rule.onNodeWithText("OK").performClick()
        // The buttons next to the new topic's name. Going by the assertions below, the first hides
        // the topic and the second moves it up one place.
        val buttons = rule.onAllNodes(hasClickAction() and hasAnySibling(hasText(name)))
        buttons[0].performClick()
        buttons[1].performClick()
        rule.onNodeWithText("Save").performClick()
        rule.waitForIdle()
        val topics = Repo.config.value.topics
        val t = topics.single { it.nameEn == name }
        assertFalse(t.visible)
        // Added last and moved up once, so the topic sits one before the final index. Example:
        // with 5 topics it ends at order 3.
        assertEquals(topics.size - 2, t.order)
        // After saving, the orders run 0..n-1 in list order, with no gaps.
        assertEquals(topics.indices.toList(), topics.map { it.order })
        seed("config/app", emptyMap())
    }

    @Test
    fun reportsAreMarkedScamDismissedOpenedAndPostsRestored() {
        clear("reports")
        val scammer = account("Sly")
        val postId = newId()
        // The counter of 3 gives restorePost something to reset.
        seed("posts/$postId", mapOf("uid" to scammer, "text" to "cheap gems", "reports" to 3))
        seed("reports/${newId()}", mapOf("kind" to "scam", "targetId" to scammer, "reason" to "took my coins", "createdAt" to 2L))
        seed("reports/${newId()}", mapOf("kind" to "post", "targetId" to scammer, "postId" to postId, "createdAt" to 1L))
        account("Ana", "admin")
        show { AdminReportsScreen() }
        // Confirm scam sets scamConfirmed on the reported profile.
        rule.onNodeWithText("Confirm scam").performClick()
        rule.waitForIdle()
        assertEquals(true, doc("profiles/$scammer").getBoolean("scamConfirmed"))
        rule.onNodeWithText("Open post").performClick()
        // Nav.stack changes as soon as Open post is clicked, so the check needs no wait.
        assertEquals(Route.PostDetail(postId), Nav.stack.last())
        rule.onNodeWithText("Dismiss").performClick()
        rule.waitForIdle()
        // After Confirm scam and Dismiss the collection is empty, so both reports were removed.
        assertTrue(runBlocking { Repo.db.collection("reports").get().await().isEmpty })
        assertTrue(("mark_scam" to scammer) in actions() && ("dismiss_report" to scammer) in actions())
        seed("reports/${newId()}", mapOf("kind" to "post", "targetId" to scammer, "postId" to postId, "createdAt" to 3L))
        // Seeds a fresh post report, then calls restorePost directly with a post built by
        // Repo.postFrom from the stored data.
        runBlocking { restorePost(Repo.postFrom(postId, doc("posts/$postId").data!!), ApplicationProvider.getApplicationContext()) }
        assertEquals(0L, doc("posts/$postId").getLong("reports"))
        // Restoring resets the post's counter to 0 and removes its report.
        assertTrue(runBlocking { Repo.db.collection("reports").get().await().isEmpty })
        assertTrue(("restore_post" to scammer) in actions())
    }

    @Test
    fun reportsAndMembersPastTheQueryLimitsStillShowTheNewest() {
        clear("reports")
        // 200 old reports share createdAt 1. The zzzz id sorts last by id, so the newest report
        // shows only if the screen orders by createdAt.
        repeat(200) { seed("reports/a$it", mapOf("kind" to "scam", "targetId" to "x", "reason" to "old $it", "createdAt" to 1L)) }
        seed("reports/zzzz", mapOf("kind" to "scam", "targetId" to "x", "reason" to "newest report", "createdAt" to 2L))
        // 300 old profiles plus one dated a day ahead. The member screen must still show the
        // newest.
        repeat(300) { seed("profiles/a$it", mapOf("uid" to "a$it", "name" to "Old $it", "createdAt" to 1L)) }
        seed("profiles/zzzz", mapOf("uid" to "zzzz", "name" to "Newest Member", "createdAt" to System.currentTimeMillis() + day))
        account("Adam", "admin")
        // One setContent switches between the two screens through this state.
        val members = mutableStateOf(false)
        show { if (members.value) AdminMembersScreen() else AdminReportsScreen() }
        rule.onNodeWithText("newest report").assertExists()
        members.value = true
        rule.onNodeWithText("Newest Member").assertExists()
        clear("reports")
        // Deletes the seeded profiles by id so later member searches stay small.
        runBlocking { (List(300) { "a$it" } + "zzzz").forEach { Repo.db.document("profiles/$it").delete().await() } }
    }

    @Test
    fun membersAreBannedWithAReasonAndWiped() {
        val name = "Bo ${newId().take(6)}"
        val bo = account(name)
        // A lowercased random handle, so a fresh username is claimed on each run.
        val handle = "bo" + newId().take(8).lowercase()
        runBlocking { Repo.setUsername(handle) }
        seed("posts/${newId()}", mapOf("uid" to bo, "text" to "spam"))
        account("Adam", "admin")
        show { AdminMembersScreen() }
        rule.onNodeWithText("Search").performTextInput(name)
        // The button role next to the member's name picks the row's menu button, not the row
        // itself.
        val more = hasClickAction() and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and hasAnySibling(hasText(name))
        rule.onNode(more).performClick()
        rule.onNodeWithText("Manage account").performClick()
        rule.onNodeWithText("Reason").performTextInput("spam links")
        rule.onNodeWithText("Ban for 7 days").performClick()
        rule.waitForIdle()
        assertEquals("Done", toast())
        val p = runBlocking { Repo.loadProfile(bo)!! }
        // A timed ban: bannedNow is true while the banned flag stays false, and the end is more
        // than six days ahead.
        assertTrue(p.bannedNow() && !p.banned && p.bannedUntil > System.currentTimeMillis() + 6 * day)
        assertEquals("spam links", p.banReason)
        rule.onNode(more).performClick()
        rule.onNodeWithText("Manage account").performClick()
        // Delete and its confirm button sit low on the page, so each is scrolled into view before
        // clicking.
        rule.onNodeWithText("Delete account").performScrollTo().performClick()
        rule.onNodeWithText("Yes, delete the account").performScrollTo().performClick()
        rule.waitForIdle()
        val wiped = runBlocking { Repo.loadProfile(bo)!! }
        // After the wipe the profile remains as a deleted, banned, nameless record. The handle no
        // longer resolves and the member's posts are gone.
        assertTrue(wiped.deleted && wiped.bannedNow() && wiped.name.isEmpty())
        assertNull(runBlocking { Repo.resolveUsername(handle) })
        assertTrue(runBlocking { Repo.db.collection("posts").whereEqualTo("uid", bo).get().await().isEmpty })
        assertTrue(("ban" to bo) in actions() && ("wipe_account" to bo) in actions())
    }

    @Test
    fun aBanKeepsTheAccountFromPostingAndLiftsOnUnbanAndMuteCounts() = runBlocking {
        val uid = account("Ben")
        // The account bans itself, so Repo.myProfile shows the change without another sign-in.
        Repo.banUser(uid, null, "fraud")
        assertTrue(Repo.myProfile.value!!.bannedNow())
        val refused = runCatching { Repo.createPost("Cheap gold", "general", emptyList()) }.exceptionOrNull()
        // createPost refuses with the translated banned_you message.
        assertEquals(tr("banned_you"), refused?.message)
        Repo.unbanUser(uid)
        assertFalse(Repo.myProfile.value!!.bannedNow())
        Repo.createPost("Back again", "general", emptyList())
        // Mutes for 1, in whatever unit muteUser uses. Muting with 0 lifts it.
        Repo.muteUser(uid, 1)
        assertTrue(Repo.myProfile.value!!.mutedNow())
        Repo.muteUser(uid, 0)
        assertFalse(Repo.myProfile.value!!.mutedNow())
    }

    @Test
    fun staffGetTheirPermsAndTheLogOpensTheAccounts() {
        // A known email, so the test can sign back in as the mod at the end.
        val email = "mo-${newId()}@mail.example"
        val mod = account("Mo", email = email)
        val owner = account("Olga", "owner")
        // The role change and its log entry are written directly, not through the UI.
        runBlocking { Repo.setRole(mod, "mod", listOf("reports")); Repo.modLog("set_role", mod, "mod reports") }
        val staff = runBlocking { Repo.db.collection("profiles").whereIn("role", listOf("mod", "admin")).get().await() }
        assertTrue(staff.documents.any { it.id == mod })
        show { ModLogScreen() }
        rule.onAllNodesWithText("Changed role & permissions")[0].assertExists()
        // Open target goes to the target's profile. Clicking the actor's name goes to the actor's
        // profile.
        rule.onAllNodesWithText("Open target →")[0].performClick()
        assertEquals(Route.Profile(mod), Nav.stack.last())
        rule.onAllNodesWithText("Olga")[0].performClick()
        assertEquals(Route.Profile(owner), Nav.stack.last())
        // Signs in as the mod to check its rights: reports only, no users right, and not admin.
        runBlocking { Repo.signIn(email, "secret123") }
        assertTrue(Repo.can("reports") && !Repo.can("users") && !Repo.isAdmin())
    }

    @Test
    fun theStudiosBannerAndSeasonGoLiveAndTheSeasonShowsOverTheTabsUntilCleared() {
        account("Owen", "owner")
        // setBannerAction reads its inputs from state holders, so the test passes its own.
        runBlocking { setBannerAction(mutableStateOf("Fair today"), mutableStateOf("🎪"), mutableStateOf("farm"), mutableIntStateOf(2)) }
        assertTrue(Official.cfg.value.bannerActive())
        runBlocking { clearBannerAction(); setSeasonAction("❄️", mutableIntStateOf(3)) }
        assertFalse(Official.cfg.value.bannerActive())
        // SeasonOverlay shows the season emoji until the season is cleared.
        show { SeasonOverlay() }
        assertTrue(rule.onAllNodesWithText("❄️").fetchSemanticsNodes().isNotEmpty())
        runBlocking { clearSeasonAction() }
        // waitForIdle lets the cleared season reach the composition before the check.
        rule.waitForIdle()
        assertTrue(rule.onAllNodesWithText("❄️").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun awardsAreCreatedGivenAndTakenBack() {
        val uid = account("Gus")
        account("Owen", "owner")
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        val title = "Helper ${newId().take(5)}"
        runBlocking { saveAwardAction(Award(emoji = "🏅", title = title), ctx) }
        // Official.awards must hold exactly one award with this title.
        val award = Official.awards.value.single { it.title == title }
        val gus = runBlocking { Repo.loadProfile(uid)!! }
        runBlocking { setAwardAction(gus, award, true, ctx) }
        // The toast names the member the award was given to.
        assertEquals("Given to Gus ✅", toast())
        assertTrue(award.id in runBlocking { Repo.loadProfile(uid)!! }.awards)
        runBlocking { setAwardAction(gus, award, false, ctx) }
        assertFalse(award.id in runBlocking { Repo.loadProfile(uid)!! }.awards)
    }

    @Test
    fun officialStatsListTheOfficialAccountsPostsWithTheirCounts() {
        val owner = account("Owen", "owner")
        // claimOwnership makes the signed-in owner the official account, whose posts the stats
        // screen lists.
        runBlocking { claimOwnership() }
        assertEquals(owner, Official.cfg.value.officialUid)
        seed("posts/${newId()}", mapOf("uid" to owner, "text" to "Welcome farmers", "views" to 5, "likes" to 2, "comments" to 1, "createdAt" to System.currentTimeMillis()))
        show { OfficialStatsScreen() }
        rule.onNodeWithText("Welcome farmers").assertExists()
        // The counts line comes from the post's seeded views, likes and comments.
        rule.onNodeWithText("👁 5   ❤️ 2   💬 1").assertExists()
    }

    @Test fun studioPublishesTheBannerSchedulesAPostAndRunsASeason() {
        val o = account("Owen", "owner")
        show { StudioScreen() }
        rule.waitForIdle()
        // Opening the studio as owner sets officialUid without any tap.
        assertEquals(o, Official.cfg.value.officialUid)
        rule.onNodeWithText("Banner text").performTextInput("Fair")
        rule.onNodeWithText("Publish").performScrollTo().performClick(); rule.waitForIdle()
        assertTrue(Official.cfg.value.bannerActive())
        rule.onNodeWithText("Stop").performScrollTo().performClick(); rule.waitForIdle()
        assertTrue(!Official.cfg.value.bannerActive())
        // Including the uid keeps the scheduled text unique.
        rule.onNodeWithText("Post text").performScrollTo().performTextInput("Tomorrow ${o}")
        rule.onNodeWithText("Schedule").performScrollTo().performClick(); rule.waitForIdle()
        assertTrue(runBlocking { Repo.db.collection("scheduled").whereEqualTo("text", "Tomorrow ${o}").get().await().size() } == 1)
        rule.onNodeWithText("Tomorrow ${o}").performScrollTo()
        rule.onNodeWithText("❄️").performScrollTo()
        rule.onNodeWithText("❄️").performClick(); rule.waitForIdle()
        assertTrue(Official.cfg.value.seasonActive() && Official.cfg.value.season == "❄️")
        // The last None is taken as the season's option.
        rule.onAllNodesWithText("None").onLast().performScrollTo().performClick(); rule.waitForIdle()
        assertTrue(!Official.cfg.value.seasonActive())
        rule.onNodeWithText("Staff").performScrollTo().performClick()
        // The Staff button pushes the staff route.
        assertEquals(Route.Staff, Nav.stack.last())
    }

    @Test fun theStudioBannerAndTheNoticeBarShowOnAnotherAccountsFeedUntilCleared() {
        account("Owen", "owner")
        runBlocking { setBannerAction(mutableStateOf("Fair today"), mutableStateOf("🎪"), mutableStateOf("ocean"), mutableIntStateOf(2)) }
        account("Ada", "admin")
        runBlocking { Repo.saveConfig(Repo.config.value.copy(noticeEn = "Market shut on Friday")) }
        // Zed is a plain user, so the banner and the notice show to an account other than their
        // authors.
        account("Zed")
        show { FeedScreen() }
        rule.onNodeWithText("🎪 Fair today").assertExists()
        rule.onNodeWithText("Market shut on Friday").assertExists()
        // Clears both the banner and the notice, which should drop both from the feed.
        runBlocking { clearBannerAction(); Repo.saveConfig(Repo.config.value.copy(noticeEn = "")) }
        rule.waitForIdle()
        assertTrue(rule.onAllNodesWithText("🎪 Fair today").fetchSemanticsNodes().isEmpty())
        assertTrue(rule.onAllNodesWithText("Market shut on Friday").fetchSemanticsNodes().isEmpty())
    }

    @Test fun theOwnerPinsAPostToTheTopOfEveryonesFeedFromItsMenu() {
        val o = account("Owen", "owner")
        val text = "Fair opens ${newId()}"
        // createdAt 1 makes this the oldest post, so it can reach the top of the feed only by
        // being pinned.
        seed("posts/pin-$o", mapOf("uid" to o, "authorName" to "Owen", "text" to text, "createdAt" to 1L))
        val feed = mutableStateOf(false)
        // First shows a single PostCard from the live post, then the full feed for another
        // account.
        show { if (feed.value) FeedScreen() else Repo.post("pin-$o").collectAsState(null).value?.let { PostCard(it, AppConfig()) } }
        // The first clickable node without text is taken to be the card's menu button.
        rule.onAllNodes(hasClickAction() and SemanticsMatcher("no text") { SemanticsProperties.Text !in it.config })[0].performClick()
        rule.onNode(hasText("Pin to top for everyone", substring = true) and hasText(" · 6h")).performClick(); rule.waitForIdle()
        assertEquals("pin-$o", Official.cfg.value.pinPostId)
        // The pin must end between five and six hours from now, which allows for the time the test
        // takes.
        assertTrue(Official.cfg.value.pinUntil - System.currentTimeMillis() in 5 * 3_600_000L..6 * 3_600_000L)
        account("Zed")
        feed.value = true; rule.waitForIdle()
        // The oldest post of all shows once, near the top, under the pinned label.
        val y = rule.onNodeWithText(text).fetchSemanticsNode().positionInRoot.y
        // At least one pinned label must sit above the post's text.
        assertTrue(rule.onAllNodesWithText("📌 Pinned").fetchSemanticsNodes().any { it.positionInRoot.y < y })
        // Unpins so later feed tests are not affected.
        runBlocking { Official.unpin() }
    }

    @Test fun aScammerReportFromTheProfileShowsConfirmScamToAnAdmin() {
        clear("reports")
        val sly = account("Sly")
        account("Rae")
        val admin = mutableStateOf(false)
        show { if (admin.value) AdminReportsScreen() else ProfileScreen(sly) }
        rule.waitForIdle()
        // The first clickable node with neither text nor a content description is taken to be the
        // profile's menu button.
        rule.onAllNodes(hasClickAction() and SemanticsMatcher("no text") { SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config })[0].performClick()
        rule.onNodeWithText("Report a scammer").performClick()
        rule.onNodeWithText("Scam / fraud").performClick()
        // The last Report node is the dialog's submit button, not the menu item.
        rule.onAllNodesWithText("Report").onLast().performClick(); rule.waitForIdle()
        // Exactly one report is stored, with kind scam.
        assertEquals("scam", runBlocking { Repo.db.collection("reports").get().await() }.documents.single().getString("kind"))
        account("Ana", "admin")
        admin.value = true; rule.waitForIdle()
        rule.onNodeWithText("Confirm scam").assertExists()
    }

    @Test fun staffScreenAddsAModeratorWithPermsAndRemovesThem() {
        val n = "Mia" + newId().take(4)
        val mia = account(n)
        account("Owen", "owner")
        show { StaffScreen() }
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Add moderator"))
        rule.onNodeWithText("Add moderator").performClick()
        rule.onNodeWithText("Name or @username").performTextInput(n)
        rule.onAllNodesWithText("Add moderator").onLast().performClick()
        // Gives the new mod the Reports right.
        rule.onNodeWithText("Reports").performClick()
        rule.onNodeWithText("Save").performClick(); rule.waitForIdle()
        val p = runBlocking { Repo.loadProfile(mia)!! }
        // The role is mod and the only right is reports.
        assertEquals("mod", p.role); assertEquals(listOf("reports"), p.perms)
        rule.onNode(hasScrollAction()).performScrollToNode(hasText(n))
        rule.onNodeWithText(n).performClick()
        rule.onNodeWithText("Remove").performClick(); rule.waitForIdle()
        // Remove returns the member's role to user.
        assertEquals("user", runBlocking { Repo.loadProfile(mia)!! }.role)
    }

    @Test fun awardsScreenCreatesAnAwardAndGrantsIt() {
        val n = "Gus" + newId().take(4)
        val gus = account(n)
        account("Owen", "owner")
        val profile = mutableStateOf(false)
        show { if (profile.value) ProfileScreen(gus) else AwardsScreen() }
        val t = "Star " + newId().take(4)
        rule.onNodeWithText("New award").performClick()
        rule.onNodeWithText("Title").performTextInput(t)
        rule.onNodeWithText("Save").performClick(); rule.waitForIdle()
        val a = Official.awards.value.single { it.title == t }
        // The Grant button in the new award's row.
        rule.onNode(hasText("Grant") and hasAnySibling(hasText(t))).performClick()
        rule.onNodeWithText("Name or @username").performTextInput(n)
        rule.onNodeWithText("Give").performClick(); rule.waitForIdle()
        assertTrue(a.id in runBlocking { Repo.loadProfile(gus)!! }.awards)
        profile.value = true; rule.waitForIdle()
        // The profile lists the award as its emoji followed by its title.
        rule.onNodeWithText("${a.emoji} $t").assertExists()
    }
}
