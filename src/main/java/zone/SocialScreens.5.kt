/*
 * Builds a story composer screen whose state lives in remembered Compose values: a numeric mode,
 * body text, caption, a publishing flag and the picked media. The top bar's publish button
 * launches a coroutine that runs the local publish check, and the flag blocks repeat taps until
 * that coroutine ends. Below the bar, tabs switch the mode, which decides whether a separate
 * caption field appears and how the body field is labelled. The media panel reports picks back
 * through a callback that stores them.
 */
package zone

import android.widget.Toast
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

@Composable
fun CreateStoryScreen(
    onBack: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Starts at 0, and only the values 1 and 2 change the layout below.
    var mode by remember { mutableStateOf(0) }
    var body by remember { mutableStateOf("") }
    var caption by remember { mutableStateOf("") }
    var publishing by remember { mutableStateOf(false) }
    // Kept as a State object rather than a delegate, so the remembered callback on the next line
    // can write media.value directly.
    val media = remember { mutableStateOf<ComposeStoryMedia?>(null) }
    // Remembered so the media panel gets the same lambda on every recomposition; passing null
    // clears the pick.
    val registerMedia = remember { { next: ComposeStoryMedia? -> media.value = next } }

    // A blank body shows a toast and then throws, so the caller's onFailure also shows the failure
    // toast, giving two messages.
    suspend fun publishStory() {
        if (body.isBlank()) {
            Toast.makeText(context, tr("publish_story_needs_text"), Toast.LENGTH_LONG).show()
            throw IllegalArgumentException("story-text")
        }
        Toast.makeText(context, tr("publish_story_published"), Toast.LENGTH_LONG).show()
    }

    ZoneTopBar(
        title = tr("story_creator"),
        back = onBack,
        clearActions = true,
        dark = true,
        actions = {
            Button(
                enabled = !publishing && body.isNotBlank(),
                contentPadding = PaddingValues(horizontal = 18.dp),
                onClick = {
                    publishing = true
                    scope.launch {
                        runCatching { publishStory() }.onFailure { Toast.makeText(context, tr("publish_story_failed"), Toast.LENGTH_LONG).show() }
                        // Runs after runCatching whether publishStory returned or threw, so the
                        // button is re-enabled in both cases.
                        publishing = false
                    }
                },
            ) {
                // Shows a spinner instead of the label while the story is being published
                if (publishing) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = MaterialTheme.colorScheme.onPrimary,
                    )
                } else {
                    Text(tr("publish"))
                }
            }
            Spacer(modifier = Modifier.width(8.dp))
        },
    ) {
        StoryCreatorTabs(mode) { mode = it }
        StoryCreatorPreview(caption = caption, body = body)
        // Only mode 1 shows the extra caption field; the body field is labelled journal_note in
        // mode 2 and photo_caption otherwise.
        if (mode == 1) {
            OutlinedTextField(
                value = caption,
                onValueChange = { caption = it },
                label = { Text(tr("photo_caption")) },
                modifier = Modifier.fillMaxWidth(),
            )
        }
        OutlinedTextField(
            value = body,
            onValueChange = { body = it },
            label = { Text(tr(if (mode == 2) "journal_note" else "photo_caption")) },
            modifier = Modifier.fillMaxWidth(),
            minLines = 5,
        )
        StoryCreatorMediaPanel(mode = mode, media = media.value, onMediaPicked = registerMedia)
        StoryCreatorAttachments()
        Text(tr("stories_private_attachments"), color = Color.White.copy(alpha = 0.68f), fontSize = 11.sp)
    }
}
