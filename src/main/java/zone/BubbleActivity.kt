/*
 * Shows one chat room from an intent and checks sign-in state before showing it. onCreate sets up
 * Prefs, Sfx and app check, starts Repo, then reads the uid and acc extras, finishing at once if
 * uid is blank. The composed content waits for Repo.authReady. It then shows a login prompt, a
 * wrong-account notice or the chat, and sends profile and post taps to MainActivity as view
 * intents. onResume sends a heartbeat on every resume while Repo.uid is non-null.
 */
package zone

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * Shows a single [ChatScreen] for the `uid` extra, without the bottom navigation bar.
 * If the `acc` extra is given, it must match the signed-in user.
 */
class BubbleActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setup runs before Repo.start() and setContent, whose config, auth and user flows are
        // collected below.
        Prefs.init(this); Sfx.init(this)
        initAppCheckFor(this)
        Repo.start()

        // Missing extras become empty strings, so the blank checks cover absent and empty values
        // alike.
        val uid = intent.getStringExtra("uid") ?: ""
        val acc = intent.getStringExtra("acc") ?: ""
        if (uid.isBlank()) { finish(); return }

        setContent {
            val cfg by Repo.config.collectAsState()
            AppTheme(cfg) {
                // A tapped profile / shared post is handed to MainActivity's hassa://open deep-link handler.
                fun openProfile(id: String) {
                    // The intent names MainActivity explicitly, and NEW_TASK lets it start from
                    // this activity's context outside its task.
                    startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse("hassa://open/profile/$id"), this, MainActivity::class.java)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                }
                fun openPost(id: String) {
                    startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse("hassa://open/post/$id"), this, MainActivity::class.java)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                }
                // ChatNav receives three callbacks in this order: open a profile, move this whole
                // task to the background instead of finishing, and open a post.
                CompositionLocalProvider(LocalChatNav provides ChatNav({ openProfile(it) }, { moveTaskToBack(true) }, { openPost(it) })) {
                val authReady by Repo.authReady.collectAsState()
                val user by Repo.user.collectAsState()
                Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
                    // Branch order matters: a null user only means signed out once auth is ready,
                    // and the account check only runs with a user present.
                    when {
                        !authReady -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                        user == null -> Text(tr("login"), Modifier.align(Alignment.Center))
                        // For example, acc "a1" with signed-in uid "b2" shows the notice, while a
                        // blank acc skips this check entirely.
                        acc.isNotBlank() && user?.uid != acc ->
                            Text(tr("other_account_chat"), Modifier.align(Alignment.Center).padding(24.dp), textAlign = TextAlign.Center)
                        // A single chat room, without the bottom nav.
                        else -> ChatScreen(uid)
                    }
                }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // runCatching discards any heartbeat failure, so a failed call cannot crash the coroutine
        // on resume.
        lifecycleScope.launch { if (Repo.uid != null) runCatching { Repo.heartbeat() } }
    }
}
