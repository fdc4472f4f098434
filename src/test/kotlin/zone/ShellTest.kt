/*
 * Drives MainActivity end to end under Robolectric. Each test first sets Prefs to English and
 * onboarded, starts Repo signed out, resets Nav to the Feed tab, clears any pending deep link and
 * empties config/app. A test then seeds documents through Repo.db, creates a member account and
 * launches the activity, optionally with a VIEW link. Checks wait up to three seconds for a text
 * and then read the rendered semantics, Nav.stack, Prefs keys, notifications, shortcuts or
 * Robolectric shadows.
 */
package zone

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShellTest {
    /**
     * The empty rule launches no activity itself; each test launches one through ActivityScenario,
     * and the rule finds its composition.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context get() = ApplicationProvider.getApplicationContext()

    @Before fun start() {
        // "onboarded" = "1" skips the welcome screens; onboardingShowsOncePerDevice clears it to
        // see them.
        Prefs.init(ctx); Prefs.setLang("en"); Prefs.put("onboarded", "1")
        Repo.start(); Repo.auth.signOut()
        // Nav and DeepLink are process-wide, so a stack or pending link from the previous test
        // would otherwise carry over.
        Nav.tab(Route.Feed); DeepLink.pending.value = null
        seed("config/app", emptyMap())
    }

    /** The stand-in database lives on across test classes: the shared documents go back to empty. */
    @After fun end() { listOf("config/app", "config/official", "config/release").forEach { seed(it, emptyMap()) } }

    /**
     * Blocks until the write completes; set replaces whatever the document held.
     */
    private fun seed(path: String, data: Map<String, Any?>) = runBlocking { Repo.db.document(path).set(data).await() }
    /**
     * update writes only the given fields and leaves the rest of the profile as it was.
     */
    private fun update(uid: String, data: Map<String, Any?>) = runBlocking { Repo.db.collection("profiles").document(uid).update(data).await() }
    /**
     * With a link, the intent becomes ACTION_VIEW with the parsed Uri, as a link opened from
     * outside the app.
     */
    private fun launch(link: String? = null): ActivityScenario<MainActivity> = ActivityScenario.launch(
        Intent(ctx, MainActivity::class.java).apply { if (link != null) { action = Intent.ACTION_VIEW; data = Uri.parse(link) } })
    private fun shows(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * waitUntil throws once 3000 ms pass without the text appearing.
     */
    private fun waitFor(text: String) = rule.waitUntil(3_000) { shows(text) }

    /** A signed-in account whose email is verified, with [name], a username and [role] on its profile. */
    private fun member(name: String, role: String = "user", perms: List<String> = emptyList()): String = runBlocking {
        val email = "${newId()}@mail.example"
        // The username is the lowercased name plus six lowercased characters of a fresh id, so two
        // members named the same in one run still differ.
        Repo.signUp(email, "secret123", name, name.lowercase() + newId().take(6).lowercase())
        // Following the link and reloading makes Repo see the email as verified. Without it,
        // launch stops at the verify gate, as the gates test shows for an unverified account.
        Repo.auth.followVerificationLink(email); Repo.reloadUser()
        Repo.uid!!.also { update(it, mapOf("role" to role, "perms" to perms)) }
    }

    @Test
    fun signedOutLaunchShowsTheSignIn() {
        launch()
        waitFor("Sign in")
        assertTrue(!shows("What's on your mind?"))
    }

    @Test
    fun signedInAndVerifiedLaunchShowsTheFeedWithTheHeaderAndItsBadges() {
        val me = member("Dana")
        // Three unread notifications and one read one: the expected badge is "3", so read items
        // are not counted.
        repeat(3) { seed("notifications/$me/items/${newId()}", mapOf("type" to "like", "read" to false)) }
        seed("notifications/$me/items/${newId()}", mapOf("type" to "like", "read" to true))
        // Two threads each with 5 unread for me: the expected badge is "2", a count of threads,
        // not of messages.
        repeat(2) { seed("threads/${newId()}", mapOf("members" to listOf(me, "x"), "unread" to mapOf(me to 5))) }
        // seasonUntil lies one day (86,400,000 ms) ahead, so the season emoji is still current at
        // launch.
        seed("config/official", mapOf("season" to "🎃", "seasonUntil" to System.currentTimeMillis() + 86_400_000L))
        launch()
        waitFor("What's on your mind?")
        rule.onNodeWithContentDescription("Home").assertExists()
        rule.onNodeWithContentDescription("Friend requests").assertExists()
        waitFor("3")
        assertTrue(shows("2"))
        waitFor("🎃")
        // On sign-in: the notification channels, the one-time claims refresh.
        assertNotNull(ctx.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("messages"))
        assertEquals("1", Prefs.get("claims_v1"))
    }

    @Test
    fun swipingTheContentMovesBetweenTabs() {
        member("Rana")
        launch()
        waitFor("What's on your mind?")
        // A left swipe on the content puts Explore on top. The right swipe leaves only Feed, so
        // the Explore entry is removed rather than Feed pushed again.
        rule.onAllNodes(isRoot()).onFirst().performTouchInput { swipeLeft() }
        rule.waitForIdle()
        assertEquals(Route.Explore, Nav.stack.last())
        rule.onAllNodes(isRoot()).onFirst().performTouchInput { swipeRight() }
        rule.waitForIdle()
        assertEquals(listOf<Route>(Route.Feed), Nav.stack.toList())
    }

    @Test
    fun theOwnerAccountClaimsTheOfficialSlot() {
        val boss = member("Boss", "owner")
        launch()
        // Waits on Official.cfg first, then reads the document to confirm the claim was written to
        // the store and not only held in memory.
        rule.waitUntil(3_000) { Official.cfg.value.officialUid == boss }
        assertEquals(boss, runBlocking { Repo.db.document("config/official").get().await().getString("officialUid") })
    }

    @Test
    fun aNewerReleaseIsOfferedAndLaterPutsItOff() {
        // Code 25 offers nothing and 26 does, so the running build treats 25 as not newer. The
        // minVersion test uses the same pair of numbers.
        seed("config/release", mapOf("code" to 25, "name" to "1.3.2", "url" to "https://downloads.example/app.apk"))
        member("Sara")
        val s = launch()
        waitFor("What's on your mind?")
        assertTrue(!shows("Later"))
        // Closing before re-seeding makes the second launch check the release document afresh.
        s.close()
        seed("config/release", mapOf("code" to 26, "name" to "1.4", "notes" to "Faster feed", "url" to "https://downloads.example/app.apk"))
        launch()
        waitFor("Faster feed")
        rule.onNodeWithText("🎉 New update 1.4").assertExists()
        rule.onNodeWithText("Later").performClick()
        rule.waitForIdle()
        assertTrue(!shows("Faster feed"))
    }

    @Test
    fun onAXiaomiWithChatHeadsTheBubbleHintOpensMiuiPermissions() {
        // Only the manufacturer is changed. The hint appears, its button starts the MIUI
        // permission editor and "miui_hint" is stored as "1".
        ShadowBuild.setManufacturer("Xiaomi")
        member("Ali")
        launch()
        waitFor("One step so chat bubbles work")
        rule.onNodeWithText("Open settings").performClick()
        assertEquals("miui.intent.action.APP_PERM_EDITOR", shadowOf(ctx as android.app.Application).nextStartedActivity.action)
        assertEquals("1", Prefs.get("miui_hint"))
    }

    @Test
    fun gatesComeInOrderVerifyBeforeMaintenanceAndAGoogleAccountPicksAUsername() {
        seed("config/app", mapOf("maintenance" to true))
        // Created straight through auth, so the account is never verified. The verify gate then
        // shows even though maintenance is on.
        runBlocking { Repo.auth.createUserWithEmailAndPassword("${newId()}@mail.example", "secret123").await() }
        val s = launch()
        waitFor("Verify your email")
        assertTrue(!shows("Under maintenance"))
        s.close()
        seed("config/app", emptyMap())
        Repo.auth.signOut()
        // A Google sign-in without a username is held at the username step ("Continue") instead of
        // reaching the feed.
        runBlocking { Repo.signInWithGoogle("google-" + newId()) }
        launch()
        waitFor("Continue")
        assertTrue(!shows("What's on your mind?"))
    }

    @Test
    fun maintenanceShowsToAMemberAndNotToAnAdmin() {
        // maintenanceEn is the message shown with the language set to English.
        seed("config/app", mapOf("maintenance" to true, "maintenanceEn" to "Back at noon"))
        val me = member("Omar")
        launch()
        waitFor("Back at noon")
        rule.onNodeWithText("Under maintenance").assertExists()
        // Making the account admin while the gate is up lifts it with no relaunch.
        update(me, mapOf("role" to "admin"))
        waitFor("What's on your mind?")
        assertTrue(!shows("Back at noon"))
    }

    @Test
    fun aMinimumVersionAboveTheAppsShowsUpdateRequired() {
        seed("config/app", mapOf("minVersion" to 26))
        member("Lina")
        launch()
        waitFor("Update available")
        // Lowering minVersion to 25 clears the gate live.
        seed("config/app", mapOf("minVersion" to 25))
        waitFor("What's on your mind?")
        assertTrue(!shows("Update available"))
    }

    @Test
    fun onboardingShowsOncePerDevice() {
        // An empty value shows onboarding again. Next and then Skip finish it and store "1", and
        // the second launch goes straight to the feed.
        Prefs.put("onboarded", "")
        member("Nour")
        val s = launch()
        waitFor("Welcome to Hassa 🌾")
        rule.onNodeWithText("Next").performClick()
        rule.onNodeWithText("Skip").performClick()
        waitFor("What's on your mind?")
        assertEquals("1", Prefs.get("onboarded"))
        s.close()
        launch()
        waitFor("What's on your mind?")
        assertTrue(!shows("Welcome to Hassa 🌾"))
    }

    @Test
    fun profileLinkOpensThatProfileAndALinkForAnotherAccountOnlyTellsSo() {
        val farah = member("Farah")
        // Farah's handle is read while she is signed in; Sami then opens her profile link, which
        // pushes Route.Profile(farah).
        val handle = runBlocking { Repo.loadProfile(farah)!!.handle }
        Repo.auth.signOut()
        member("Sami")
        launch("hassa://u/$handle")
        rule.waitUntil(3_000) { Nav.stack.last() == Route.Profile(farah) }
        waitFor("Farah")
        // Resets the stack so the next link's effect on Nav can be checked against a lone Feed.
        Nav.tab(Route.Feed)
        // The acc value does not match the signed-in account, so only a toast appears and Nav
        // stays as it was.
        launch("hassa://open/chat/$farah?acc=another-account")
        rule.waitUntil(3_000) { ShadowToast.getTextOfLatestToast() == "This chat belongs to your other account. Sign in to it to reply." }
        assertEquals(listOf<Route>(Route.Feed), Nav.stack.toList())
    }

    @Test
    fun backFromAPushedScreenReturnsToTheTab() {
        member("Hadi")
        val s = launch()
        waitFor("What's on your mind?")
        rule.onNodeWithContentDescription("Search").performClick()
        rule.waitForIdle()
        assertEquals(Route.Search, Nav.stack.last())
        // Back pops the pushed Search screen, and the tab header with Friend requests is shown
        // again.
        s.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
        assertEquals(listOf<Route>(Route.Feed), Nav.stack.toList())
        rule.onNodeWithContentDescription("Friend requests").assertExists()
    }

    /** Launches signed in, then Settings → My account. */
    private fun openMyAccount() {
        launch()
        waitFor("What's on your mind?")
        // Goes to Settings through Nav directly rather than through a tap.
        Nav.go(Route.Settings); rule.waitForIdle()
        rule.onNodeWithText("My account").performClick(); rule.waitForIdle()
    }

    @Test
    fun myAccountOpensMySavedPostsAndShowsNoAdminRowToAMember() {
        val me = member("Lina")
        seed("posts/keep-$me", mapOf("uid" to "x", "authorName" to "Ann", "text" to "Seeds for sale", "createdAt" to 1L))
        // The saved entry shares the post's id under the profile's saved collection.
        seed("profiles/$me/saved/keep-$me", mapOf("folder" to "", "at" to 1L))
        openMyAccount()
        assertTrue(!shows("Admins only") && !shows("Admin panel"))
        // Screens under the top one stay composed: the saved list adds its own card of the post.
        val cards = { rule.onAllNodesWithText("Seeds for sale").fetchSemanticsNodes().size }
        val before = cards()
        rule.onNodeWithText("Saved").performScrollTo().performClick()
        rule.waitForIdle()
        assertEquals(Route.Saved, Nav.stack.last())
        // Waits for exactly one more card than before, the one the saved list adds.
        rule.waitUntil(3_000) { cards() == before + 1 }
    }

    @Test
    fun aStaffAccountReachesTheAdminHomeFromMyAccount() {
        // A mod with "reports" in perms gets the Admin panel row; the admin home then lists
        // Reports.
        member("Omar", "mod", listOf("reports"))
        openMyAccount()
        rule.onNodeWithText("Admin panel").performScrollTo().performClick()
        rule.waitForIdle()
        assertEquals(Route.Admin, Nav.stack.last())
        waitFor("Reports")
    }

    @Test
    fun adminRoutesNeedTheirPermission() {
        val me = member("Rami")
        launch()
        waitFor("What's on your mind?")
        // A plain member can push the route, but its content stays hidden until the profile gains
        // the permission, and then it appears without renavigating.
        Nav.go(Route.AdminReports)
        rule.waitForIdle()
        assertTrue(!shows("Reports"))
        update(me, mapOf("role" to "mod", "perms" to listOf("reports")))
        waitFor("Reports")
        // AdminVerifs is put on the stack but shows nothing, because perms still lists only
        // "reports".
        Nav.go(Route.AdminVerifs)
        rule.waitForIdle()
        assertEquals(Route.AdminVerifs, Nav.stack.last())
        assertTrue(!shows("Verification requests"))
    }

    @Test
    fun aBanShowsItsBannerAboveTheFeed() {
        val me = member("Zaid")
        update(me, mapOf("banned" to true, "banReason" to "spam"))
        launch()
        // The banner joins the fixed message and the stored reason with a newline.
        waitFor("Your account is banned. You can only browse.\nReason: spam")
    }

    @Test
    fun bubbleOpensOnlyForTheSignedInAccount() {
        member("Huda")
        // The acc extra names a different account, so the bubble only shows the notice. Launched
        // with no extras at all, the activity ends up DESTROYED.
        ActivityScenario.launch<BubbleActivity>(Intent(ctx, BubbleActivity::class.java).putExtra("uid", "friend").putExtra("acc", "another-account"))
        waitFor("This chat belongs to your other account. Sign in to it to reply.")
        val closed = ActivityScenario.launch<BubbleActivity>(Intent(ctx, BubbleActivity::class.java))
        assertEquals(androidx.lifecycle.Lifecycle.State.DESTROYED, closed.state)
    }

    @Test
    fun aMessagePushBecomesABubbleOnlyWithChatHeadsOn() {
        val me = member("Yara")
        val nm = ctx.getSystemService(NotificationManager::class.java)!!
        // With chat heads on, the push becomes a bubble with shortcut "chat_" plus the sender id,
        // and that shortcut is published.
        Prefs.setChatHeads(true)
        showMessage(ctx, mapOf("threadId" to "t-${newId()}", "from" to "ali", "name" to "Ali", "text" to "hi", "acc" to me))
        val bubble = nm.activeNotifications.single().notification
        assertNotNull(bubble.bubbleMetadata)
        assertEquals("chat_ali", bubble.shortcutId)
        assertTrue(ShortcutManagerCompat.getDynamicShortcuts(ctx).any { it.id == "chat_ali" })
        // single() throws unless exactly one notification is active, so the first one is cleared
        // before the second push.
        nm.cancelAll()
        Prefs.setChatHeads(false)
        // With chat heads off and no acc, the same kind of push carries no bubble metadata.
        showMessage(ctx, mapOf("threadId" to "t-${newId()}", "from" to "ali", "name" to "Ali", "text" to "hi again"))
        assertNull(nm.activeNotifications.single().notification.bubbleMetadata)
    }
}
