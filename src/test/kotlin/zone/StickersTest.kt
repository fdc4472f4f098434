/*
 * Robolectric tests of sticker packs against the shared Repo backend. Each test starts with an
 * empty stickerPacks collection and a newly signed-up account. It then seeds or creates packs,
 * drives a Compose screen through the rule, and reads the pack documents back to check counts,
 * names, reports and stored images. The helpers read one pack by id and find the single pack owned
 * by the signed-in user. They also build a synthetic bitmap that serves both as picked pictures
 * and as input to removeBackground.
 */
package zone

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.flow.first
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StickersTest {
    /**
     * An activity-backed rule, so tests can use the activity's cacheDir and use shadowOf(activity)
     * to catch the picker it launches.
     */
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private lateinit var me: String

    @Before fun signedIn() {
        Prefs.init(ApplicationProvider.getApplicationContext())
        Prefs.setLang("en")
        // Signing out first means the wipe and sign-up below start from no session, whatever an
        // earlier test left behind.
        Repo.start(); Repo.auth.signOut()
        me = runBlocking {
            // Clears every pack so myPackId's single() and the shown() checks see only this test's
            // packs.
            Repo.db.collection("stickerPacks").get().await().documents.forEach { it.reference.delete().await() }
            // The random address keeps sign-up from hitting an email already taken, because auth
            // accounts stay in memory for the whole process.
            Repo.auth.createUserWithEmailAndPassword("st-${newId()}@mail.example", "secret123").await().user!!.uid
        }
    }

    private fun show(screen: @androidx.compose.runtime.Composable () -> Unit) = rule.setContent { AppTheme(AppConfig()) { screen() } }
    private fun pack(id: String) = runBlocking { Repo.db.collection("stickerPacks").document(id).get().await() }
    private fun seedPack(uid: String, name: String) = runBlocking {
        Repo.db.collection("stickerPacks").add(mapOf("uid" to uid, "authorName" to "Ola", "name" to name, "stickers" to listOf("img1"), "adds" to 0)).await().id
    }
    /**
     * single() throws when the user owns zero packs or several, so each test creates at most one
     * pack of its own.
     */
    private fun myPackId() = runBlocking { Repo.db.collection("stickerPacks").whereEqualTo("uid", me).get().await().documents.single().id }
    /**
     * Fetches nodes instead of asserting, so it returns false on no match and can be polled inside
     * waitUntil without throwing.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** A red square with a white eye on a white backdrop. */
    private fun cow() = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.WHITE)
        // Paints the block 12..27 on both axes red, except pixel (20, 20), which keeps the white
        // erase colour and is ringed by red.
        for (x in 12 until 28) for (y in 12 until 28) if (x != 20 || y != 20) setPixel(x, y, Color.RED)
    }

    @Test
    fun storeAddsAnotherUsersPackAndDeletesMineAfterConfirm() {
        val theirs = seedPack("other", "Cows")
        runBlocking { Repo.createStickerPack("Mine", listOf("img2")) }
        val mine = myPackId()
        show { StickerStoreScreen() }
        // After clicking the one Add button, the wait expects two Remove labels, so both the
        // seeded pack and the user's own pack count as added.
        rule.onNodeWithText("Add").performClick()
        rule.waitUntil(3_000) { rule.onAllNodesWithText("Remove").fetchSemanticsNodes().size == 2 }
        // The seeded pack started with adds 0, so one add gives 1.
        assertEquals(1L, pack(theirs).getLong("adds"))
        assertEquals("Added to your stickers ✓", ShadowToast.getTextOfLatestToast())
        rule.onNodeWithText("Report").performClick()
        rule.onNodeWithText("Spam").performClick()
        // The card's own button also reads Report, so onLast picks the confirm button in the
        // dialog that opened after it.
        rule.onAllNodesWithText("Report").onLast().performClick()
        // The report id joins the reporter uid, "sticker_pack" and the pack id, which allows one
        // report document per user per pack.
        rule.waitUntil(3_000) { runBlocking { Repo.db.collection("reports").document("${me}_sticker_pack_$theirs").get().await().exists() } }
        rule.onNodeWithText("Delete").performClick()
        rule.onNodeWithText("Delete this pack?").assertExists()
        // As with Report, onLast skips the card's Delete button and presses the confirm in the
        // dialog.
        rule.onAllNodesWithText("Delete").onLast().performClick()
        rule.waitUntil(3_000) { !shown("Mine") }
        assertFalse(pack(mine).exists())
    }

    @Test
    fun createPackCutsOutThePickedPicturesAndSaves() {
        // Writes the synthetic bitmap, encoded by toStickerPng, to two cache files and turns them
        // into file URIs.
        val uris = listOf("cow", "calf").map { Uri.fromFile(File(rule.activity.cacheDir, "$it.png").apply { writeBytes(toStickerPng(cow())) }) }
        show { CreateStickerPackScreen(null) }
        rule.onNodeWithText("Pack name").performTextInput("Farm friends")
        rule.onNodeWithText("Add images  0 / 30").performClick()
        // The picker intent is captured, not run; receiveResult below answers it with both URIs in
        // ClipData, the multi-select form.
        val pick = shadowOf(rule.activity).nextStartedActivityForResult
        val picked = ClipData.newRawUri("", uris[0]).apply { addItem(ClipData.Item(uris[1])) }
        shadowOf(rule.activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().apply { clipData = picked })
        // The counter shows picked images out of 30, so it moves from "0 / 30" to "2 / 30" once
        // both pictures are loaded.
        rule.waitUntil(5_000) { shown("Add images  2 / 30") }
        // Clicks the second toggleable node before saving; the checks below expect every stored
        // sticker to have a transparent corner and to keep the red subject.
        rule.onAllNodes(isToggleable())[1].performClick()
        rule.onNodeWithText("Save").performScrollTo().performClick()
        rule.waitUntil(3_000) { ShadowToast.getTextOfLatestToast() == "Saved ✓" }
        val saved = pack(myPackId())
        assertEquals("Farm friends", saved.getString("name"))
        val stickers = saved.get("stickers") as List<*>
        assertEquals(2, stickers.size)
        for (id in stickers) {
            val png = runBlocking { Repo.loadImage(id as String) }!!
            val img = BitmapFactory.decodeByteArray(png, 0, png.size)
            // Pixel (0, 0) is in the white backdrop and (14, 14) is inside the red block.
            assertEquals(0, Color.alpha(img.getPixel(0, 0)))
            assertEquals(Color.RED, img.getPixel(14, 14))
        }
    }

    @Test
    fun editRenamesMyPack() {
        runBlocking { Repo.createStickerPack("Old", listOf("img1")) }
        val id = myPackId()
        // A non-null id opens the screen on an existing pack (the create test passes null), and
        // its name loads asynchronously, hence the wait.
        show { CreateStickerPackScreen(id) }
        rule.waitUntil(3_000) { shown("Old") }
        rule.onNodeWithText("Old").performTextReplacement("New")
        rule.onNodeWithText("Save").performScrollTo().performClick()
        rule.waitUntil(3_000) { pack(id).getString("name") == "New" }
        // Renaming must leave the sticker list untouched.
        assertEquals(listOf("img1"), pack(id).get("stickers"))
    }

    @Test
    fun panelHandsThePickedStickerAndShowsAPackOnlyWhileIHaveIt() {
        val id = seedPack("other", "Cows")
        var picked = ""
        show { StickerPanel(250.dp, true) { picked = it } }
        // "hi" is clickable while the user has added no pack, so the panel offers it without any
        // pack.
        rule.onNodeWithContentDescription("hi").performClick()
        assertEquals("hi", picked)
        assertFalse(shown("Cows"))
        // togglePack adds the pack, then the second call removes it; the panel follows each change
        // within three seconds.
        runBlocking { Repo.togglePack(id) }
        rule.waitUntil(3_000) { shown("Cows") }
        runBlocking { Repo.togglePack(id) }
        rule.waitUntil(3_000) { !shown("Cows") }
    }

    @Test
    fun addingAPackAgainAfterRemovingItCountsOnce() = runBlocking {
        val id = seedPack("other", "Cows")
        // Add, remove, add: adds stays 1 because re-adding is not counted again, and the user's
        // set ends holding only this id.
        repeat(3) { Repo.togglePack(id) }
        assertEquals(1L, pack(id).getLong("adds"))
        assertEquals(setOf(id), Repo.myPackIds().first())
    }

    @Test
    fun removeBackgroundMakesTheBackdropTransparentAndKeepsTheSubject() = runBlocking {
        // removeBackground returns a nullable bitmap; the synthetic picture has a subject, so a
        // result is expected.
        val cut = removeBackground(cow())!!
        assertEquals(Color.TRANSPARENT, cut.getPixel(0, 0))
        // (12, 12) is the red block's corner, right next to the removed backdrop.
        assertEquals(Color.RED, cut.getPixel(12, 12))
        // White inside the subject is not joined to the backdrop, so it stays.
        assertEquals(Color.WHITE, cut.getPixel(20, 20))
        // An all-white picture has no subject to keep, so the result is null.
        assertNull(removeBackground(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }))
    }
}
