/*
 * Builds two Compose sign-in pieces: a Google sign-in button with an "or" divider beneath it, and
 * a screen where the user confirms a display name and picks a username. Each keeps a local busy
 * flag that disables its main button and swaps the label for a spinner while a coroutine from
 * rememberCoroutineScope calls Repo. The flag is cleared in finally, so a failure re-enables the
 * button. Errors reach the user only as toasts built from tr keys or errMsg.
 */
package zone

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/** "Continue with Google" button followed by an "or" divider. */
@Composable
fun GoogleButton(onDone: () -> Unit = {}) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var busy by remember { mutableStateOf(false) }
    OutlinedButton(
        onClick = {
            busy = true
            scope.launch {
                try {
                    // A null token means no sign-in happened, so neither Repo nor onDone is called
                    // and the button simply becomes enabled again; onDone runs only after
                    // signInWithGoogle returns without throwing.
                    GoogleSignIn.idToken(context)?.let { Repo.signInWithGoogle(it); onDone() }
                } catch (e: GoogleSignIn.NotReady) {
                    toast(context, tr("google_unavailable"))
                } catch (e: Exception) {
                    toast(context, e.errMsg())
                } finally { busy = false }
            }
        },
        modifier = Modifier.fillMaxWidth().height(52.dp),
        enabled = !busy,
        shape = RoundedCornerShape(50),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
    ) {
        // While busy, the spinner replaces the whole label inside the same 52dp-high button.
        if (busy) CircularProgressIndicator(Modifier.size(22.dp))
        else {
            Text(buildAnnotatedString {
                withStyle(SpanStyle(color = Color(0xFF4285F4), fontWeight = FontWeight.ExtraBold, fontSize = 20.sp)) { append("G") }
            })
            Spacer(Modifier.width(12.dp))
            Text(tr("google_continue"), fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurface)
        }
    }
    // Both dividers take weight 1f, so they split the leftover width equally and keep the "or"
    // text centered.
    Row(Modifier.fillMaxWidth().padding(vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
        HorizontalDivider(Modifier.weight(1f))
        Text(tr("or"), Modifier.padding(horizontal = 12.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
        HorizontalDivider(Modifier.weight(1f))
    }
}

/** Lets the user set a name and pick an available username before continuing. */
@Composable
fun UsernameSetupScreen() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val me by Repo.myProfile.collectAsState()
    // remember has no key, so name is seeded from the profile only on first composition; if the
    // profile is still null then, it starts empty and later profile updates do not refill it.
    var name by remember { mutableStateOf(me?.name ?: "") }
    var username by remember { mutableStateOf("") }
    // Only UsernameField's third callback writes this, and it starts false, so Continue is refused
    // until the field reports a usable username.
    var available by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }

    Column(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)
            .systemBarsPadding().imePadding().verticalScroll(rememberScrollState()).padding(24.dp)
    ) {
        LangThemeBar()
        Spacer(Modifier.height(28.dp))
        Text("👋", Modifier.fillMaxWidth(), fontSize = 52.sp, textAlign = TextAlign.Center)
        Text(tr("uname_title"), Modifier.fillMaxWidth(), fontSize = 24.sp,
            fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center)
        Text(tr("uname_sub"), Modifier.fillMaxWidth().padding(top = 6.dp, bottom = 18.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)

        // take(50) caps the name, e.g. pasting 60 characters keeps the first 50.
        Field(tr("name") + " *", name, { name = it.take(50) })
        UsernameField(username, { username = it }, { available = it })

        Spacer(Modifier.height(16.dp))
        // Checks run in order, so a blank name is reported before an unavailable username, and a
        // rejected tap only shows a toast without setting busy.
        Button(
            onClick = {
                if (name.isBlank()) { toast(context, tr("required")); return@Button }
                if (!available) { toast(context, tr("u_pick")); return@Button }
                busy = true
                scope.launch {
                    try {
                        // The trimmed name is compared to the profile name, so whitespace-only
                        // edits skip updateName; if updateName throws, setUsername is not
                        // attempted.
                        if (name.trim() != me?.name) Repo.updateName(name.trim())
                        Repo.setUsername(username)
                    } catch (e: Exception) { toast(context, e.errMsg()) }
                    finally { busy = false }
                }
            },
            modifier = Modifier.fillMaxWidth().height(52.dp), enabled = !busy,
        ) { if (busy) CircularProgressIndicator(Modifier.size(22.dp), color = MaterialTheme.colorScheme.onPrimary) else Text(tr("continue_btn")) }

        // Sign-out does not check busy, so it stays tappable while a save is running.
        TextButton(onClick = { Repo.signOut() }, modifier = Modifier.align(Alignment.CenterHorizontally)) {
            Text(tr("logout"))
        }
    }
}
