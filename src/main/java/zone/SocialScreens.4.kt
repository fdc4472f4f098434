/*
 * Builds the screen for composing a story: the user taps the preview area to pick an image, or
 * uses the video button, adds a caption, and publishes from the top bar. Both pickers write their
 * result into the same storyImageUrl state, so a later pick replaces the earlier one whatever its
 * kind, and the preview and the publish button's enabled state both derive from it. Publishing
 * sets posting, then runs postStory in the screen's coroutine scope. postStory wraps
 * Repo.postStory and turns a failure into a toast and a false result. SaveBack swaps the publish
 * button for a spinner while posting is true.
 */
package zone

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import android.content.Context
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

@Composable
fun CreateStoryScreen() {
    val context = LocalContext.current
    // Tied to this composition, so leaving the screen cancels a post still in progress.
    val scope = rememberCoroutineScope()
    // Non-blank once an image or video has been picked.
    var storyImageUrl by remember { mutableStateOf("") }
    // Kept untrimmed while typing; it is trimmed only when passed to postStory.
    var storyCaption by remember { mutableStateOf("") }
    // While true, canSave is false and SaveBack shows a spinner, so a second publish cannot start.
    var posting by remember { mutableStateOf(false) }
    // Destructured into a loading flag that disables the preview's click and a function that
    // starts picking.
    val (imageLoading, pickImage) = rememberEditedImagePicker { url -> storyImageUrl = url }
    // videoProgress feeds a determinate spinner through a lambda, so it is read when drawn rather
    // than when this line runs.
    val (videoLoading, videoProgress, pickVideo) = rememberVideoPicker { url -> storyImageUrl = url }
    Column(Modifier.fillMaxSize().imePadding()) {
        TopBar(tr("new_story"), onBack = Nav::back, actions = {
            val canSave = storyImageUrl.isNotBlank() && !posting
            SaveBack(canSave, posting) {
                // Repeats the enabled check, so the handler does nothing if it is invoked while
                // canSave is false.
                if (!canSave) return@SaveBack
                // posting is set before launching, so the spinner replaces the button at once and
                // a quick second tap finds canSave false.
                posting = true; scope.launch {
                    val posted = postStory(storyImageUrl, storyCaption.trim(), context)
                    // Reset on both outcomes, because postStory reports failure by returning false
                    // instead of throwing.
                    posting = false
                    // The screen is left only after postStory succeeds; otherwise the picked media
                    // and caption stay.
                    if (posted) Nav.back()
                }
            }
        })
        Column(
            Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Shows the picked media, the picking progress, or a prompt to pick an image.
            Box(
                Modifier.fillMaxWidth().heightIn(min = 300.dp).clip(MaterialTheme.shapes.large)
                    .background(MaterialTheme.colorScheme.surfaceContainerHigh)
                    .clickable(enabled = !imageLoading) { pickImage() },
                contentAlignment = Alignment.Center,
            ) {
                // A set URL takes precedence, so during a later pick the old media stays visible
                // and neither spinner appears.
                if (storyImageUrl.isNotBlank()) NetImage(
                    storyImageUrl,
                    modifier = Modifier.fillMaxSize().heightIn(min = 300.dp),
                    contentScale = ContentScale.Fit
                )
                else when {
                    // Video is checked first, so its determinate progress wins if both loading
                    // flags are true.
                    videoLoading -> CircularProgressIndicator(progress = { videoProgress })
                    imageLoading -> CircularProgressIndicator()
                    else -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(
                            Icons.Filled.AddPhotoAlternate,
                            contentDescription = null,
                            modifier = Modifier.size(48.dp),
                            tint = MaterialTheme.colorScheme.primary
                        )
                        Text(tr("pick_story_image"))
                    }
                }
            }
            Spacer(Modifier.height(10.dp))
            // Video picking is only offered when the config allows video stories.
            if (Repo.canVideo(Repo.config.collectAsState().value.videoStories)) {
                // Disabled while either pick is loading, so a video pick cannot start while
                // another pick is still in flight.
                OutlinedButton(
                    onClick = pickVideo,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !videoLoading && !imageLoading,
                ) { Text(tr("story_video")) }
            }
            Spacer(Modifier.height(10.dp))
            // maxLines limits how tall the field grows, not how long the caption may be.
            OutlinedTextField(
                storyCaption,
                onValueChange = { storyCaption = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text(tr("story_caption")) },
                maxLines = 3)
        }
    }
}

/** A top bar action that saves and leaves: a spinner while [busy], else the post button. */
@Composable
fun SaveBack(enabled: Boolean, busy: Boolean, onClick: () -> Unit) {
    // busy wins over enabled; the 22 dp spinner with end padding takes the button's place in the
    // top bar actions.
    if (busy) CircularProgressIndicator(Modifier.padding(end = 12.dp).size(22.dp))
    else TextButton(onClick = onClick, enabled = enabled) { Text(tr("publish"), fontWeight = FontWeight.Bold) }
}

/** Posts the story; a failure, such as the daily limit, shows as a toast. Returns whether it was posted. */
suspend fun postStory(image: String, text: String, ctx: Context): Boolean =
    runCatching { Repo.postStory(image, text) }.onFailure { ctx.toast(it.errMsg()) }.isSuccess
