/*
 * Tests Repo under Robolectric against its document store and auth. Each test starts Repo signed
 * out, then signs up through Repo.auth or writes documents through Repo.db. It then checks that
 * Repo's derived state (uid, myProfile, config, the group flow and the rights checks) matches the
 * write. Most assertions read Repo state right after the awaited write, with no extra waiting.
 */
package zone

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RepoCoreTest {
    /**
     * Signing out after start means each test begins with no user, whatever account an earlier
     * test left signed in.
     */
    @Before fun signedOut() { Repo.start(); Repo.auth.signOut() }

    /**
     * Blocks until the account exists and returns its uid. The password is fixed, so callers put
     * newId() in the email to keep it unused. The !! throws if the result carries no user.
     */
    private fun signUp(email: String) = runBlocking {
        Repo.auth.createUserWithEmailAndPassword(email, "secret123").await().user!!.uid
    }

    @Test
    fun newAccountGetsItsProfileAndMyProfileEmitsIt() {
        val uid = signUp("new-${newId()}@mail.example")
        assertEquals(uid, Repo.uid)
        assertEquals(uid, Repo.myProfile.value?.uid)
        assertTrue(runBlocking { Repo.db.collection("profiles").document(uid).get().await().exists() })
    }

    @Test
    fun configFollowsTheConfigDocument() = runBlocking {
        Repo.db.collection("config").document("app").set(mapOf("maintenance" to true, "freePosts" to 7)).await()
        assertTrue(Repo.config.value.maintenance)
        assertEquals(7, Repo.config.value.freePosts)
        // set replaces the whole document, so freePosts is gone afterwards. The next assertion
        // expects the AppConfig default, not the earlier 7.
        Repo.db.collection("config").document("app").set(mapOf("maintenance" to false)).await()
        assertFalse(Repo.config.value.maintenance)
        assertEquals(AppConfig().freePosts, Repo.config.value.freePosts)
    }

    @Test
    fun groupFlowEmitsAgainAfterAnUpdateAndNullWhenMissing() = runBlocking {
        val gid = newId()
        val ref = Repo.db.collection("groups").document(gid)
        ref.set(mapOf("name" to "Farmers")).await()
        // Unconfined runs the collector at once up to its first suspension, so it is subscribed
        // and has seen "Farmers" before the update runs. take(3) expects one emission for the
        // initial name, one for the update and a null one for the delete. join never returns if
        // fewer than three arrive.
        val seen = launch(Dispatchers.Unconfined) {
            val names = Repo.group(gid).take(3).toList().map { it?.name }
            assertEquals(listOf("Farmers", "Growers", null), names)
        }
        ref.update("name", "Growers").await()
        ref.delete().await()
        seen.join()
    }

    @Test
    fun rightsFollowTheProfileRoleAndPerms() = runBlocking {
        val uid = signUp("staff-${newId()}@mail.example")
        val me = Repo.db.collection("profiles").document(uid)
        // A fresh profile has no role or perms, so none of the three checks pass.
        assertFalse(Repo.isAdmin() || Repo.isStaff() || Repo.can("reports"))
        // Role "mod" with perms ["reports"] makes the account staff and grants "reports" only.
        // Role "admin" later grants "users" even though perms still lists only "reports".
        me.update(mapOf("role" to "mod", "perms" to listOf("reports"))).await()
        assertTrue(Repo.isStaff() && Repo.can("reports"))
        assertFalse(Repo.isAdmin() || Repo.can("users"))
        me.update("role", "admin").await()
        assertTrue(Repo.isAdmin() && Repo.can("users"))
    }
}
