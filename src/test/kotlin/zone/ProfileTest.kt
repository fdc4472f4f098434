/*
 * Covers profile, social, privacy, rating, trade and verification flows. account() signs up a user
 * with a backdated createdAt and leaves them signed in, so the account created last acts in the UI
 * unless signIn() switches. post() and chat() write Firestore documents directly, bypassing Repo's
 * write paths. Each test renders one screen with show() and checks both toasts and the stored
 * documents; the Rules section calls Repo directly to check its refusals and counters.
 */
package zone

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule val rule = createComposeRule()
    /**
     * One day in milliseconds, used to backdate accounts and set verification expiry.
     */
    private val day = 86_400_000L
    private val emails = mutableMapOf<String, String>()

    /**
     * Nav is reset to a lone Feed route so checks on Nav.stack.last() see only this test's
     * navigation, and a screen that goes back lands on Feed.
     */
    @Before fun start() {
        Prefs.init(ApplicationProvider.getApplicationContext())
        Prefs.setLang("en")
        Repo.start(); Repo.auth.signOut()
        Nav.stack.clear(); Nav.stack.add(Route.Feed)
    }

    private fun show(screen: @Composable () -> Unit) = rule.setContent { AppTheme(AppConfig()) { screen() } }
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun doc(path: String): DocumentSnapshot = runBlocking { Repo.db.document(path).get().await() }
    /**
     * Firestore's update() fails when the profile document does not exist.
     */
    private fun update(uid: String, vararg data: Pair<String, Any>) = runBlocking { Repo.db.collection("profiles").document(uid).update(data.toMap()).await() }
    /**
     * Asserts that no node has exactly this text.
     */
    private fun gone(text: String) = assertTrue(rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty())
    /** A new account, [days] old, signed in. */
    private fun account(name: String, days: Int = 30): String = runBlocking {
        // The same handle serves as username and as the email's local part.
        val h = "u" + newId().take(8).lowercase()
        Repo.signUp("$h@mail.example", "secret123", name, h)
        emails[Repo.uid!!] = "$h@mail.example"
        // createdAt is moved back so age rules can be tested; days = 0 leaves the account brand
        // new, and Int times the Long day gives a Long.
        Repo.uid!!.also { update(it, "createdAt" to System.currentTimeMillis() - days * day) }
    }
    /**
     * Signs in without signing out first; the trailing Unit makes the helper return Unit rather
     * than the auth result.
     */
    private fun signIn(uid: String) = runBlocking { Repo.auth.signInWithEmailAndPassword(emails[uid]!!, "secret123").await(); Unit }
    /**
     * Rating needs a verified email, which is refused with reason email otherwise.
     */
    private fun verifyEmail(uid: String) = runBlocking { Repo.auth.followVerificationLink(emails[uid]!!); Repo.reloadUser() }
    private fun post(uid: String, text: String) = runBlocking {
        // authorName is fixed to Ann whatever the uid; the generated post id is returned.
        Repo.db.collection("posts").add(mapOf("uid" to uid, "authorName" to "Ann", "text" to text, "createdAt" to System.currentTimeMillis())).await().id
    }
    /** A chat between [a] and [b] in which both wrote. */
    private fun chat(a: String, b: String, names: Map<String, String>) = runBlocking {
        // threadIdOf gives the pair's thread id, so either side can find this chat.
        val t = Repo.db.collection("threads").document(threadIdOf(a, b))
        t.set(mapOf("members" to listOf(a, b), "names" to names, "lastAt" to System.currentTimeMillis())).await()
        // Both users write, giving the two-sided chat the rating and deal tests rely on; without a
        // chat a rating is refused with reason chat.
        for (u in listOf(a, b)) t.collection("messages").add(mapOf("uid" to u, "text" to "hi", "createdAt" to System.currentTimeMillis())).await()
    }
    private fun openMenu() {
        // The first clickable node with neither text nor content description is taken as the
        // overflow menu, so an unlabelled clickable placed earlier would be hit instead.
        rule.onAllNodes(hasClickAction() and SemanticsMatcher("untitled") {
            SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config })[0].performClick()
        rule.waitForIdle()
    }

    // ---------- Jobs ----------

    @Test
    fun profileFollowsAsksFriendshipMessagesMutesAndBlockingHidesItsPosts() {
        // Ann is verified until tomorrow and has one post; Sam, created second, is the signed-in
        // viewer.
        val ann = account("Ann")
        update(ann, "verified" to true, "verifiedUntil" to System.currentTimeMillis() + day)
        post(ann, "Fresh eggs for trade")
        val sam = account("Sam")
        show { ProfileScreen(ann) }
        rule.onAllNodesWithContentDescription("Verified")[0].assertExists()
        // Brings the action row into view before its buttons are tapped.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Add friend"))
        rule.onNodeWithText("Follow").performClick(); rule.waitForIdle()
        gone("Follow")
        // Following bumps the follower count and writes both the following and the followers
        // entries.
        assertEquals(1L, doc("profiles/$ann").getLong("followers"))
        assertTrue(doc("profiles/$sam/following/$ann").exists() && doc("profiles/$ann/followers/$sam").exists())
        rule.onNodeWithText("Add friend").performClick(); rule.waitForIdle()
        // Friend request ids are sender underscore receiver.
        assertTrue(doc("friendRequests/${sam}_$ann").exists())
        rule.onNodeWithText("Cancel request").assertExists()
        rule.onNodeWithContentDescription("Messages").performClick()
        assertEquals(Route.Chat(ann), Nav.stack.last())
        openMenu(); rule.onNodeWithText("Mute posts").performClick(); rule.waitForIdle()
        assertTrue(doc("profiles/$sam/muted/$ann").exists())
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Fresh eggs for trade"))
        openMenu(); rule.onNodeWithText("Block").performClick(); rule.waitForIdle()
        assertTrue(doc("profiles/$sam/blocked/$ann").exists())
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("You blocked this person. Unblock to message them."))
        // After the block, Ann's post is gone from her profile and the blocked notice shows
        // instead.
        gone("Fresh eggs for trade")
        // Made admin while the screen is open, Sam gets Manage account with a ban option.
        update(sam, "role" to "admin")
        openMenu(); rule.onNodeWithText("Manage account").performClick(); rule.waitForIdle()
        rule.onNodeWithText("Permanent ban").assertExists()
    }

    /**
     * Signed out, the tab offers Sign in; after sign-up it switches to the user's profile and
     * posts without a new setContent.
     */
    @Test
    fun accountTabShowsMyProfileAndPostsOrTheWayIn() {
        show { AccountScreen() }
        rule.onNodeWithText("Sign in").assertExists()
        val sam = account("Sam")
        post(sam, "My first crop")
        rule.waitForIdle()
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("My first crop"))
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Edit profile"))
        rule.onNodeWithText("Edit profile").performClick()
        assertEquals(Route.EditProfile, Nav.stack.last())
    }

    @Test
    fun editProfileRefusesBannedWordsThenSavesAndKeepsTheRenamedUserFindable() {
        val sam = account("Sam")
        // config/app holds the banned word list the profile save checks.
        runBlocking { Repo.db.document("config/app").set(mapOf("bannedWords" to listOf("scam"))).await() }
        Nav.go(Route.EditProfile)
        show { EditProfileScreen() }
        rule.onNodeWithText("Name").performTextReplacement("Samira")
        rule.onNodeWithText("Bio").performTextInput("no scam here")
        rule.onNodeWithText("Save").performClick(); rule.waitForIdle()
        assertEquals("Your text contains inappropriate words", toast())
        assertEquals("Sam", doc("profiles/$sam").getString("name"))
        rule.onNodeWithText("Bio").performTextReplacement("Chickens and corn")
        rule.onNodeWithText("Save").performClick(); rule.waitForIdle()
        assertEquals("Saved ✓", toast())
        val p = doc("profiles/$sam")
        assertEquals("Samira" to "Chickens and corn", p.getString("name") to p.getString("bio"))
        assertTrue("samira" in p.get("kw") as List<*>)
        assertEquals(Route.Feed, Nav.stack.last())
        // Removes the word list so later tests are not refused.
        runBlocking { Repo.db.document("config/app").delete().await() }
    }

    /**
     * Sam sends the request; Ann's accept writes both friends entries, deletes the request, adds
     * Sam to Repo.friendSet and drops the row.
     */
    @Test
    fun acceptingAFriendRequestMakesBothFriends() {
        val ann = account("Ann")
        val sam = account("Sam")
        runBlocking { Repo.sendFriendRequest(ann) }
        signIn(ann)
        show { FriendRequestsScreen() }
        rule.onNodeWithText("Sam").assertExists()
        rule.onNodeWithText("Accept").performClick(); rule.waitForIdle()
        assertTrue(doc("profiles/$ann/friends/$sam").exists() && doc("profiles/$sam/friends/$ann").exists())
        assertFalse(doc("friendRequests/${sam}_$ann").exists())
        assertTrue(sam in Repo.friendSet.value)
        gone("Sam")
    }

    @Test
    fun peopleListsFollowAndTheOwnersPrivacyHidesThem() {
        val ann = account("Ann")
        val sam = account("Sam")
        // Changing this value changes the key and rebuilds the screen: 1 shows PrivacyScreen,
        // while 0 and 2 both show Ann's followers as separate compositions, so moving between them
        // reloads the list.
        val screen = mutableIntStateOf(0)
        show { key(screen.intValue) { if (screen.intValue == 1) PrivacyScreen() else PeopleScreen(ann, "followers") } }
        rule.onNodeWithText("Nothing here yet").assertExists()
        runBlocking { Repo.toggleFollow(ann) }
        screen.intValue = 2; rule.waitForIdle()
        rule.onNodeWithText("Sam").assertExists()
        signIn(ann); screen.intValue = 1; rule.waitForIdle()
        // Index 1 picks the second Only me option, which the check below ties to followersVis.
        rule.onAllNodesWithText("Only me")[1].performClick()
        rule.onNodeWithText("Save changes").performScrollTo().performClick(); rule.waitForIdle()
        assertEquals("me", doc("profiles/$ann").getString("followersVis"))
        signIn(sam); screen.intValue = 0; rule.waitForIdle()
        // With followersVis set to me, another user gets the hidden notice in place of the list.
        rule.onNodeWithText("This list is hidden by its owner 🔒").assertExists()
    }

    /**
     * Opened signed out, the screen must pick up Ann's stored followersVis after she signs in, so
     * saving without changes keeps it.
     */
    @Test
    fun privacyOpenedBeforeMyProfileLoadsSavesMyStoredChoices() {
        val ann = account("Ann")
        update(ann, "followersVis" to "me")
        Repo.auth.signOut()
        show { PrivacyScreen() }
        signIn(ann); rule.waitForIdle()
        rule.onNodeWithText("Save changes").performScrollTo().performClick(); rule.waitForIdle()
        assertEquals("me", doc("profiles/$ann").getString("followersVis"))
    }

    @Test
    fun blockedListUnblocks() {
        val ann = account("Ann")
        val sam = account("Sam")
        runBlocking { Repo.toggleBlock(ann) }
        show { BlockedScreen() }
        rule.onNodeWithText("Ann").assertExists()
        rule.onNodeWithText("Unblock").performClick(); rule.waitForIdle()
        assertEquals("Unblocked", toast())
        assertFalse(doc("profiles/$sam/blocked/$ann").exists())
        rule.onNodeWithText("You haven't blocked anyone.").assertExists()
    }

    @Test
    fun ratingATradePartnerOnTheRatingsPageAndAnAdminDeletesIt() {
        val ann = account("Ann")
        val sam = account("Sam")
        chat(sam, ann, mapOf(sam to "Sam", ann to "Ann"))
        verifyEmail(sam)
        show { RatingsScreen(ann) }
        rule.onNodeWithText("No ratings yet").assertExists()
        rule.onNodeWithText("Rate").performClick()
        // Stars are found by content description, here 4.
        rule.onNodeWithContentDescription("4").performClick()
        rule.onNodeWithText("Describe your experience (required, at least 10 characters)").performTextInput("Fair deal, fast delivery")
        rule.onNodeWithText("Save").performClick(); rule.waitForIdle()
        assertEquals("Rating saved ⭐", toast())
        val p = doc("profiles/$ann")
        // One rating of 4 gives count 1 and sum 4, and counts toward ratingHigh.
        assertEquals(listOf(1L, 4L, 1L), listOf("ratingCount", "ratingSum", "ratingHigh").map { p.getLong(it) })
        rule.onNodeWithText("Fair deal, fast delivery").assertExists()
        // Made admin, Sam gets a Delete action; deleting removes his rating and returns the count
        // to 0.
        update(sam, "role" to "admin")
        rule.onNodeWithContentDescription("Delete").performClick(); rule.waitForIdle()
        assertEquals("Done", toast())
        assertFalse(doc("ratings/$ann/items/$sam").exists())
        assertEquals(0L, doc("profiles/$ann").getLong("ratingCount"))
    }

    /**
     * Sam's trade post is marked completed, Ann is picked from his chat partners, and the card
     * then offers to rate her.
     */
    @Test
    fun aTradeMarkedDoneFromItsCardEndsInRatingTheOtherSide() {
        val ann = account("Ann")
        val sam = account("Sam")
        chat(sam, ann, mapOf(sam to "Sam", ann to "Ann"))
        val id = runBlocking { Repo.createPost("Eggs for corn", "trade", emptyList(), tradeHave = "eggs", tradeWant = "corn") }
        show { Repo.post(id).collectAsState(null).value?.let { PostCard(it, AppConfig()) } }
        openMenu()
        rule.onNodeWithText("Deal completed").performClick(); rule.waitForIdle()
        rule.onNodeWithText("Who did you complete the deal with?").assertExists()
        rule.onNodeWithText("Ann").performClick(); rule.waitForIdle()
        assertEquals("Done — you can now rate each other ⭐", toast())
        val p = doc("posts/$id")
        // The post records the done status and the partner's uid.
        assertEquals(listOf("done", ann), listOf(p.getString("tradeStatus"), p.getString("tradeWith")))
        rule.onNodeWithText("⭐ Rate the other side").performClick(); rule.waitForIdle()
        rule.onNodeWithText("Rate Ann").assertExists()
    }

    @Test
    fun verifiedStyleIsLockedUntilVerifiedSavedWhileItRunsAndRefusedOnceExpired() {
        val sam = account("Sam")
        show { VerifiedStyleScreen() }
        val locked = "🔒 These features are for verified accounts. Verify your account to customize your look."
        rule.onNodeWithText(locked).assertExists()
        // Verification ten days ahead unlocks the open screen.
        update(sam, "verified" to true, "verifiedUntil" to System.currentTimeMillis() + 10 * day)
        rule.waitForIdle()
        rule.onNode(hasScrollAction() and hasAnyChild(hasText("🔥"))).performScrollTo()
        rule.onNodeWithText("🔥").performScrollTo().performClick()
        rule.onNode(isToggleable()).performScrollTo().performClick()
        rule.onNodeWithText("Save").performClick(); rule.waitForIdle()
        assertEquals("Saved ✓", toast())
        assertEquals("🔥" to true, doc("profiles/$sam").let { it.getString("emojiStatus") to it.getBoolean("ghost") })
        // An expired verifiedUntil relocks the screen; emojiStatus is cleared so the check below
        // shows the refused save wrote nothing.
        update(sam, "verifiedUntil" to System.currentTimeMillis() - day, "emojiStatus" to "")
        rule.onNodeWithText(locked).assertExists()
        // Repo.saveStyle refuses an expired account on its own, not only through the screen.
        val refused = runCatching { runBlocking { Repo.saveStyle("red", "", "🔥", "", "", "", false) } }
        assertEquals("These features are for verified accounts. Verify your account to customize your look.", refused.exceptionOrNull()?.message)
        assertEquals("", doc("profiles/$sam").getString("emojiStatus"))
    }

    @Test
    fun aVerificationRequestWaitsForTheAdminAndItsApprovalVerifies() {
        val sam = account("Sam")
        show { RequestVerifyScreen() }
        rule.onNodeWithText("How to get verified?").assertExists()
        // The send button stays disabled while the form is empty; the request then goes through
        // Repo directly.
        rule.onNodeWithText("Send request").performScrollTo().assertIsNotEnabled()
        runBlocking { Repo.requestVerification("paid by card", "img1") }
        rule.onNodeWithText("Your request is under review").assertExists()
        val req = doc("verifRequests/$sam")
        assertEquals(listOf("Sam", "paid by card", "img1"), listOf("name", "note", "proof").map { req.getString(it) })
        // A pending request does not verify the account.
        assertFalse(runBlocking { Repo.loadProfile(sam)!! }.verifiedNow())
        runBlocking { Repo.approveVerif(Repo.verifReqFrom(sam, req.data!!)) }
        rule.onNodeWithText("Your account is verified ✔").assertExists()
    }

    // ---------- Rules ----------

    @Test
    fun followingAgainAfterAnUnfollowCountsOnce() = runBlocking {
        // Follow, unfollow, follow: counters and the followers list must end at one rather than
        // counting each follow.
        val ann = account("Ann")
        val sam = account("Sam")
        repeat(3) { Repo.toggleFollow(ann) }
        assertEquals(1L, doc("profiles/$ann").getLong("followers"))
        assertEquals(1L, doc("profiles/$sam").getLong("following"))
        assertEquals(1, Repo.db.collection("profiles").document(ann).collection("followers").get().await().size())
    }

    @Test
    fun ratingIsRefusedWhereTheEligibilitySaysSo() = runBlocking {
        // Refusals come as Repo.NotEligible with a reason code, checked here in the order self,
        // email, age, short, chat.
        val ann = account("Ann")
        val sam = account("Sam", days = 0)
        // The reason code, or null when the rating is accepted.
        suspend fun why(target: String, comment: String) = try { Repo.submitRating(target, 5, comment); null } catch (e: Repo.NotEligible) { e.why }
        assertEquals("self", why(sam, "Great trader, really"))
        assertEquals("email", why(ann, "Great trader, really"))
        verifyEmail(sam)
        // Sam is 0 days old, below the 3-day minimum the age text states.
        assertEquals("age", why(ann, "Great trader, really"))
        assertEquals("Your account must be at least 3 days old to rate.", rateBlockerText("age", AppConfig()))
        // Five days old now passes the age check.
        update(sam, "createdAt" to System.currentTimeMillis() - 5 * day)
        // "ok" is shorter than the 10 characters the rating form asks for.
        assertEquals("short", why(ann, "ok"))
        // Sam and Ann have no chat, so the last check refuses.
        assertEquals("chat", why(ann, "Great trader, really"))
        // No refusal wrote a rating or changed the count; a missing count reads as 0.
        assertFalse(doc("ratings/$ann/items/$sam").exists())
        assertEquals(0L, doc("profiles/$ann").getLong("ratingCount") ?: 0L)
    }
}
