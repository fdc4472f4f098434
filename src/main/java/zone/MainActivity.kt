package zone

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import coil.Coil
import coil.ImageLoader
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import com.google.firebase.FirebaseApp
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory
import com.google.firebase.auth.FirebaseUser
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        Prefs.init(this)
        Push.appCtx = applicationContext
        Sfx.init(this)

        initAppCheck()
        Repo.start()
        startOfficial()

        // GIF/animated WebP decoding (Coil).
        @Suppress("DEPRECATION")
        ImageLoader.Builder(this)
            .components {
                // ImageDecoder needs API 28; older devices fall back to GIF-only decoding.
                if (android.os.Build.VERSION.SDK_INT >= 28) add(ImageDecoderDecoder.Factory())
                else add(GifDecoder.Factory())
            }
            .crossfade(true)
            .build()
            .let { Coil.setImageLoader(it) }

        // This covers the launching intent, and onNewIntent covers links delivered to the running
        // activity.
        handleLink(intent)
        setContent { App() }

        // Presence heartbeat every 5 min while the activity is resumed.
        lifecycleScope.launch {
            // repeatOnLifecycle cancels this loop when the activity leaves RESUMED and restarts it
            // on the next resume, so each resume begins with an immediate heartbeat. runCatching
            // keeps one failed heartbeat from ending the loop. 300_000 ms is 5 minutes.
            repeatOnLifecycle(androidx.lifecycle.Lifecycle.State.RESUMED) {
                while (true) {
                    if (Repo.uid != null) runCatching { Repo.heartbeat() }
                    delay(300_000)
                }
            }
        }
    }

    // Installs the App Check provider: the debug provider when the app is
    // debuggable and that provider is available, otherwise Play Integrity.
    private fun initAppCheck() = runCatching {
        FirebaseApp.initializeApp(this)
        val installed = FirebaseAppCheck.getInstance()
        val debuggable = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        // Looked up by reflection; if the debug provider is missing we fall back
        // to Play Integrity.
        val debugger = if (debuggable) {
            runCatching {
                // The class is loaded by name, so it does not need to be on the classpath. If it
                // is absent, getOrNull yields null and Play Integrity is used.
                Class.forName("com.google.firebase.appcheck.debug.DebugAppCheckProviderFactory")
                    .getMethod("getInstance").invoke(null) as com.google.firebase.appcheck.AppCheckProviderFactory
            }.getOrNull()
        } else null
        installed.installAppCheckProviderFactory(
            debugger ?: PlayIntegrityAppCheckProviderFactory.getInstance()
        )
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleLink(intent)
    }

    /**
     * Parse a deep/universal link into the pending target in [DeepLink.pending]:
     *   hassa://u/{id}                   → "u/{id}"
     *   https://…/u/{id}                 → "u/{id}"
     *   https://…/p/{id}                 → "post/{id}"
     *   hassa://open/{path}[?acc={acc}]  → "{path}[@{acc}]"
     */
    private fun handleLink(i: Intent?) {
        val data = i?.data ?: return
        val segs = data.pathSegments ?: emptyList()
        val target: String? = when {
            data.scheme == "hassa" && data.host == "u" ->
                segs.firstOrNull()?.let { "u/$it" }
            // Any https host is accepted; only the first path segment is checked.
            data.scheme == "https" && segs.firstOrNull() == "u" ->
                segs.getOrNull(1)?.let { "u/$it" }
            data.scheme == "https" && segs.firstOrNull() == "p" ->
                segs.getOrNull(1)?.let { "post/$it" }
            data.scheme == "hassa" && data.host == "open" -> {
                segs.joinToString("/").ifBlank { null }?.let { prof ->
                    val acc = data.getQueryParameter("acc")?.takeIf { it.isNotBlank() }
                    if (acc != null) "$prof@$acc" else prof
                }
            }
            else -> null
        }
        // An unmatched link leaves any earlier pending target in place.
        target?.let { DeepLink.pending.value = it }
    }

    // Go offline when the activity stops.
    override fun onStop() {
        super.onStop()
        runCatching { Repo.goOffline() }
    }

    // On resume, send a heartbeat and refresh the user while email verification is pending.
    override fun onResume() {
        super.onResume()
        lifecycleScope.launch { runCatching { Repo.heartbeat(true) } }
        val user: FirebaseUser? = Repo.user.value
        if (user != null && !user.isEmailVerified)
            lifecycleScope.launch { runCatching { Repo.reloadUser() } }
    }
}
