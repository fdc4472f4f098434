/*
 * Drives the sign-up, sign-in, email-verification, password-reset, Google username and
 * account-deletion screens under Robolectric. Each test checks both the toasts the user sees and
 * the stored state behind them. Every test starts from the @Before state: English strings and no
 * signed-in user. It renders one screen through show and acts on nodes found by their English
 * text. It then reads Repo, its auth object or the profiles collection directly. Addresses and
 * handles are built from newId to keep them distinct between tests and runs.
 */
package zone

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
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

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    @get:Rule val rule = createComposeRule()

    /**
     * The language is set to en because every finder and toast assertion below matches English
     * text. Signing out gives each test the signed-out start that AuthScreen and the verify gate
     * are shown from.
     */
    @Before fun signedOut() {
        Prefs.init(ApplicationProvider.getApplicationContext())
        Prefs.setLang("en")
        Repo.start(); Repo.auth.signOut()
    }

    /**
     * Wraps the screen in the app theme with a default AppConfig so it renders inside the same
     * theme as in the app.
     */
    private fun show(screen: @androidx.compose.runtime.Composable () -> Unit) = rule.setContent { AppTheme(AppConfig()) { screen() } }
    /**
     * ShadowToast keeps the text of the most recent toast, so each assertion reads what the last
     * action showed.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Reads the stored profile document for uid straight from the database, blocking until the
     * read completes.
     */
    private fun profile(uid: String) = runBlocking { Repo.db.collection("profiles").document(uid).get().await() }
    /**
     * Creates an account that is left signed in, with the fixed password secret123 that later
     * tests type. The handle is u plus eight lowercased characters of a new id, e.g. "u" +
     * "ab12cd34".
     */
    private fun account(email: String) = runBlocking { Repo.signUp(email, "secret123", "Sam", "u" + newId().take(8).lowercase()) }

    @Test
    fun signUpCreatesTheProfileAndStopsAtTheVerifyGate() {
        val email = "sam-${newId()}@mail.example"
        val handle = "sam_" + newId().take(6).lowercase()
        show { AuthScreen() }
        rule.onNodeWithText("Create account").performScrollTo().performClick()
        rule.onNodeWithText("Name *").performTextInput("Sam")
        rule.onNodeWithText("Username *").performTextInput(handle)
        // The handle's availability check runs asynchronously, so the test waits up to three
        // seconds for "Available ✓" before filling in the rest and submitting.
        rule.waitUntil(3_000) { rule.onAllNodesWithText("Available ✓").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Email").performTextInput(email)
        rule.onNodeWithText("Password").performTextInput("secret123")
        // After switching to the sign-up form, more than one node can carry the text Create
        // account, so all matches are fetched and the first is clicked.
        rule.onAllNodesWithText("Create account")[0].performScrollTo().performClick()
        rule.waitForIdle()
        // Sign-up leaves the new account signed in. Its uid keys both the profile and the username
        // lookup checked below, and the account still has to pass email verification.
        val uid = Repo.uid!!
        assertEquals("Sam", profile(uid).getString("name"))
        assertEquals(handle, profile(uid).getString("handle"))
        assertEquals(uid, runBlocking { Repo.resolveUsername(handle) })
        assertTrue(Repo.needsEmailVerification())
    }

    @Test
    fun followingTheLinkThenIveVerifiedPassesTheGate() {
        val email = "ver-${newId()}@mail.example"
        account(email)
        show { VerifyEmailScreen() }
        // This first press comes before the link is followed, so the gate has to stay shut.
        rule.onNodeWithText("I've verified ✅").performScrollTo().performClick()
        rule.waitForIdle()
        assertTrue(Repo.needsEmailVerification())
        // Marks the address as verified on the auth side; only after this does the same button
        // clear the gate.
        assertTrue(Repo.auth.followVerificationLink(email))
        rule.onNodeWithText("I've verified ✅").performScrollTo().performClick()
        rule.waitForIdle()
        assertFalse(Repo.needsEmailVerification())
    }

    @Test
    fun signInRefusesEmptyFieldsAndMapsAWrongPassword() {
        val email = "pat-${newId()}@mail.example"
        account(email); Repo.auth.signOut()
        show { AuthScreen() }
        // Pressing Sign in with both fields empty is answered with the required-fields toast.
        rule.onNodeWithText("Sign in").performScrollTo().performClick()
        assertEquals("Please fill the required fields", toast())
        rule.onNodeWithText("Email").performTextInput(email)
        rule.onNodeWithText("Password").performTextInput("wrong-one")
        rule.onNodeWithText("Sign in").performScrollTo().performClick()
        rule.waitForIdle()
        // The auth failure for a wrong password reaches the user as the text Wrong password, and
        // Repo.user stays null.
        assertEquals("Wrong password", toast())
        assertNull(Repo.user.value)
    }

    @Test
    fun resetPasswordForAKnownAndAnUnknownAddress() {
        val email = "kim-${newId()}@mail.example"
        account(email); Repo.auth.signOut()
        show { AuthScreen() }
        rule.onNodeWithText("Email").performTextInput(email)
        rule.onNodeWithText("Forgot password?").performScrollTo().performClick()
        rule.waitForIdle()
        assertEquals("Password reset link sent", toast())
        // The field is found by its current text, the typed address, and its content is replaced
        // with an address that has no account.
        rule.onNodeWithText(email).performTextReplacement("nobody-${newId()}@mail.example")
        rule.onNodeWithText("Forgot password?").performScrollTo().performClick()
        rule.waitForIdle()
        // Only checks that the success toast is not repeated for an unknown address; the exact
        // message is left open.
        assertTrue(toast() != "Password reset link sent")
    }

    @Test
    fun googleAccountMustPickAFreeUsername() {
        // Seeds a username record owned by another uid, so the handle takenname is already
        // claimed.
        runBlocking { Repo.db.collection("usernames").document("takenname").set(mapOf("uid" to "someone-else")).await() }
        runBlocking { Repo.signInWithGoogle("google-" + newId()) }
        val uid = Repo.uid!!
        // A Google account skips email verification but starts with an empty handle, which is why
        // UsernameSetupScreen has to collect one.
        assertTrue(Repo.isGoogleUser() && !Repo.needsEmailVerification())
        assertEquals("", profile(uid).getString("handle"))
        show { UsernameSetupScreen() }
        rule.onNodeWithText("Name *").performTextInput("Lee")
        rule.onNodeWithText("Username *").performTextInput("takenname")
        rule.waitUntil(3_000) { rule.onAllNodesWithText("That username is taken, try another").fetchSemanticsNodes().isNotEmpty() }
        // Continue with a taken name is refused with a toast asking for an available username.
        rule.onNodeWithText("Continue").performScrollTo().performClick()
        assertEquals("Pick an available username first", toast())
        val free = "lee_" + newId().take(6).lowercase()
        // The field is located by its current text, takenname, and overwritten with a fresh
        // handle.
        rule.onNodeWithText("takenname").performTextReplacement(free)
        rule.waitUntil(3_000) { rule.onAllNodesWithText("Available ✓").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Continue").performScrollTo().performClick()
        rule.waitForIdle()
        assertEquals(free, profile(uid).getString("handle"))
        assertEquals("Lee", profile(uid).getString("name"))
    }

    @Test
    fun signOutFromTheVerifyGateLeavesNoUser() {
        account("out-${newId()}@mail.example")
        show { VerifyEmailScreen() }
        // assertIsDisplayed confirms the button is visible after scrolling before it is pressed.
        rule.onNodeWithText("Sign in with another account").performScrollTo().assertIsDisplayed().performClick()
        rule.waitForIdle()
        // Both the app-level user value and the underlying auth session have to be cleared.
        assertNull(Repo.user.value)
        assertNull(Repo.auth.currentUser)
    }

    @Test
    fun deleteAccountRemovesTheAccountAndItsProfile() {
        val email = "del-${newId()}@mail.example"
        account(email)
        val uid = Repo.uid!!
        // The dismiss callback is empty because the test only inspects what the deletion leaves
        // behind.
        show { DeleteAccountDialog {} }
        // The dialog asks for the current password, here the one set by account.
        rule.onNodeWithText("Password").performTextInput("secret123")
        rule.onNodeWithText("Delete forever").performClick()
        rule.waitForIdle()
        assertEquals("Your account was deleted", toast())
        assertFalse(profile(uid).exists())
        assertNull(Repo.auth.currentUser)
        // runCatching turns the expected sign-in exception into a failed Result, so it can be
        // asserted rather than ending the test.
        assertTrue(runCatching { runBlocking { Repo.signIn(email, "secret123") } }.isFailure)
    }
}
