package zone

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The program's start, not a test (surefire's default includes don't match its name): MainActivity under
 * Robolectric on the stand-ins; prints the texts on screen and writes target/start.png.
 *   mvn -B -q test -Dtest=Start [-Dstart.email=E -Dstart.password=P [-Dstart.name=N]] [-Dstart.onboarded=1] [-Dstart.link=URI]
 * With an email, an account of the Auth stand-in (in this process only) is made, its mailed link followed
 * and it is signed in before launch.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class Start {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun run() {
        val ctx: Context = ApplicationProvider.getApplicationContext()
        Prefs.init(ctx); Prefs.setLang(System.getProperty("start.lang", "en"))
        if (System.getProperty("start.onboarded") != null) Prefs.put("onboarded", "1")
        Repo.start()
        System.getProperty("start.email")?.let { email ->
            val pass = System.getProperty("start.password", "secret123")
            val name = System.getProperty("start.name", email.substringBefore('@'))
            runBlocking {
                Repo.signUp(email, pass, name, cleanUsername(name))
                Repo.auth.followVerificationLink(email)
                Repo.auth.signOut(); Repo.signIn(email, pass)
            }
        }
        val link = System.getProperty("start.link")
        val scenario = ActivityScenario.launch<MainActivity>(Intent(ctx, MainActivity::class.java)
            .apply { if (link != null) { action = Intent.ACTION_VIEW; data = Uri.parse(link) } })
        rule.waitForIdle()
        val roots = rule.onAllNodes(isRoot()).fetchSemanticsNodes()
        val screen = roots.first().boundsInRoot.let { Rect(0, 0, it.width.toInt(), it.height.toInt()) }
        fun texts(n: SemanticsNode): List<String> {
            val b = n.boundsInRoot
            // Screens lower in the back stack stay composed off to the side: only what lies on screen is printed.
            if (!Rect.intersects(screen, Rect(b.left.toInt(), b.top.toInt(), b.right.toInt(), b.bottom.toInt()))) return emptyList()
            val own = (n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                n.config.getOrNull(SemanticsProperties.EditableText)?.text.let { listOfNotNull(it) } +
                n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().map { "[$it]" }).filter { it.isNotBlank() }
            return own + n.children.flatMap { texts(it) }
        }
        roots.flatMap { texts(it) }.forEach { println(it) }
        val png = File("target/start.png")
        scenario.onActivity { a ->
            val v = a.window.decorView
            val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }
            png.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("screen: ${png.absolutePath}")
    }
}
