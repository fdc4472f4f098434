/*
 * Shows media full screen in dialogs: a swipeable image viewer with pinch zoom, and a story viewer
 * that steps through story groups on a timer. In the image viewer, each page reports whether it is
 * zoomed. That flag turns off paging so a one-finger pan does not flip pages, and applyZoom clamps
 * the pan to the zoomed image's edges. In the story viewer, a group index gi and a story index si
 * are moved by nextStory and prevStory. The timer, the video's end callback and the tap handler
 * all call them. Each story change restarts an Animatable that drives the progress bars. A pause
 * or the open viewers list stops both the timer and the video.
 */
package zone

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.launch

// ---------- Viewers: the full-screen image viewer and the story viewer ----------

/** How long a photo story shows; a video story shows up to VIDEO_MAX_S or until it ends. */
private const val STORY_SHOW_MS = 5_000

/** Swipeable full-screen images from [start]; pinch to zoom, one finger pans while zoomed. */
@Composable
fun ImageViewer(urls: List<String>, start: Int, onClose: () -> Unit) {
    // Clamps start to the list. For an empty list, maxOf keeps the range at 0..0, so coerceIn has
    // a valid range.
    val pager = rememberPagerState(start.coerceIn(0, maxOf(0, urls.lastIndex))) { urls.size }
    // Set by whichever page reports a zoom change. While it is true the pager ignores swipes, so
    // one finger pans the image instead of changing page.
    var zoomed by remember { mutableStateOf(false) }
    val save = rememberMediaSaver()
    Dialog(onClose, DialogProperties(usePlatformDefaultWidth = false)) {
        Box(Modifier.fillMaxSize().background(Color.Black)) {
            HorizontalPager(pager, Modifier.fillMaxSize(), userScrollEnabled = !zoomed) { i -> ZoomableImage(urls[i]) { zoomed = it } }
            Row(Modifier.fillMaxWidth().statusBarsPadding().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onClose, content = closeIcon)
                // The counter shows only when there is more than one image. currentPage starts at
                // 0, so the first image reads 1 / n.
                if (urls.size > 1) Text("${pager.currentPage + 1} / ${urls.size}", color = Color.White)
                Spacer(Modifier.weight(1f))
                // Saves only the image on screen, passed as a one-element list.
                IconButton(onClick = { save(listOf(urls[pager.currentPage])) }, content = saveToGalleryIcon)
            }
        }
    }
}

/**
 * One page of ImageViewer. The gesture loop writes scale and offset into these states, and
 * graphicsLayer reads them when it draws.
 */
@Composable
private fun ZoomableImage(url: String, onZoomChanged: (Boolean) -> Unit) {
    val scale = remember { mutableFloatStateOf(1f) }
    val offset = remember { mutableStateOf(Offset.Zero) }
    // The measured size of the image box, set by onSizeChanged. applyZoom uses it to bound the
    // pan.
    val size = remember { mutableStateOf(IntSize.Zero) }
    // pointerInput(Unit) keeps one gesture loop for the page's lifetime. The loop receives the
    // state holders themselves, so every read sees the current values.
    NetImage(url, Modifier.fillMaxSize().onSizeChanged { size.value = it }
        .pointerInput(Unit) { awaitEachGesture { zoomOnGestures(scale, offset, onZoomChanged, size) } }
        .graphicsLayer { scaleX = scale.floatValue; scaleY = scale.floatValue; translationX = offset.value.x; translationY = offset.value.y },
        contentScale = ContentScale.Fit)
}

/** Sets the zoom and keeps the pan within the zoomed image's edges; tells whether it is zoomed in. */
internal fun applyZoom(onZoomChanged: (Boolean) -> Unit, scale: MutableFloatState, size: MutableState<IntSize>, offset: MutableState<Offset>, newScale: Float, newOffset: Offset) {
    // The pan is bounded by half the extra size the zoom adds. Example: a box 1000 px wide at
    // scale 2 gives maxX = 1000 * 1 / 2 = 500, so x is kept within -500..500. At scale 1 both
    // bounds are 0 and the image stays centred. newScale must be at least 1 to keep the range
    // valid.
    val maxX = size.value.width * (newScale - 1f) / 2f
    val maxY = size.value.height * (newScale - 1f) / 2f
    scale.floatValue = newScale
    offset.value = Offset(newOffset.x.coerceIn(-maxX, maxX), newOffset.y.coerceIn(-maxY, maxY))
    // A small margin above 1 still counts as not zoomed. So a scale that settles at 1.005 still
    // lets the pager swipe.
    onZoomChanged(newScale > 1.01f)
}

/** The group's next story, else the next group's first, else the viewer closes. */
fun nextStory(group: StoryGroup, groups: List<StoryGroup>, onDismiss: () -> Unit, si: MutableIntState, gi: MutableIntState) {
    // The checks run in order, so a group's stories are finished before moving on. Example: in a
    // group of 3, si = 2 equals lastIndex, so gi moves on and si resets to 0.
    when {
        si.intValue < group.stories.lastIndex -> si.intValue++
        gi.intValue < groups.lastIndex -> { gi.intValue++; si.intValue = 0 }
        else -> onDismiss()
    }
}

/** The group's previous story, else the previous group's first; at the very first it stays. */
fun prevStory(groups: List<StoryGroup>, si: MutableIntState, gi: MutableIntState) {
    // Stepping back into an earlier group lands on its first story, not its last. At gi = 0 and si
    // = 0 nothing changes.
    when {
        si.intValue > 0 -> si.intValue--
        gi.intValue > 0 -> { gi.intValue--; si.intValue = 0 }
    }
}

/**
 * Full-screen stories from group [startIndex]: tap the trailing side for the next story, the leading
 * third for the previous, hold to pause, drag down to close. Each story shown is marked seen.
 */
@Composable
fun StoryViewer(groups: List<StoryGroup>, startIndex: Int, onDismiss: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Seeded once from startIndex. remember has no key, so a later startIndex does not move it.
    val gi = remember { mutableIntStateOf(startIndex) }
    val si = remember { mutableIntStateOf(0) }
    val paused = remember { mutableStateOf(false) }
    val dragY = remember { mutableFloatStateOf(0f) }
    var viewers by remember { mutableStateOf<List<Repo.StoryViewer>?>(null) }
    // getOrNull is used because the groups list may shrink while the viewer is open.
    val group = groups.getOrNull(gi.intValue)
    val story = group?.stories?.getOrNull(si.intValue)
    // The live list may lose the story on screen (deleted or expired): the viewer closes.
    if (group == null || story == null) { LaunchedEffect(Unit) { onDismiss() }; return }
    // This author check decides whether the reply field, the reactions and the viewers button are
    // shown.
    val mine = group.uid == Repo.uid
    // A video story holds the "stv:" reference made by rememberVideoPicker in its image field.
    val video = story.image.startsWith("stv:")
    // Holds while the user pauses or while the viewers dialog is open. viewers is non-null then,
    // even for an empty list.
    val hold = paused.value || viewers != null
    // A new Animatable for each story, so moving on resets the bar to 0. While the same story is
    // held, the bar keeps its value.
    val progress = remember(story.id) { Animatable(0f) }
    // Runs once per story id. The local seen mark is set first, and a failed remote view record is
    // ignored.
    LaunchedEffect(story.id) { Prefs.markStorySeen(story.id); runCatching { Repo.markStoryViewed(story) } }
    // Restarts when the story changes or hold toggles. Turning hold on cancels this effect, and
    // the animation stops where it is.
    LaunchedEffect(story.id, hold) {
        if (hold) return@LaunchedEffect
        val total = if (video) VIDEO_MAX_S * 1000 else STORY_SHOW_MS
        // On resume, only the remaining share of the time is animated. Example: a photo paused at
        // 0.4 resumes with (1 - 0.4) * 5000 = 3000 ms.
        progress.animateTo(1f, tween(((1f - progress.value) * total).toInt(), easing = LinearEasing))
        // Reached only when the animation completes. For a video this happens after VIDEO_MAX_S,
        // unless onEnd moved on first, which changes story.id and cancels this effect.
        nextStory(group, groups, onDismiss, si, gi)
    }
    // Passed to StoryTapHandler together with the indices and the current group.
    val rtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    Dialog(onDismiss, DialogProperties(usePlatformDefaultWidth = false)) {
        // The drag offset moves the whole story down. The keys groups and group restart the tap
        // handler when the list or the current group changes.
        Box(Modifier.fillMaxSize().background(Color.Black).graphicsLayer { translationY = dragY.floatValue }
            .pointerInput(Unit, DragDismissHandler(paused, onDismiss, dragY))
            .pointerInput(groups, group, StoryTapHandler(paused, rtl, groups, si, gi, group, onDismiss))) {
            // hold pauses the player. Its end callback moves on through nextStory, the same way
            // the timer does.
            if (video) VideoPlayer(story.image.removePrefix("stv:"), hold, Modifier.fillMaxSize()) { nextStory(group, groups, onDismiss, si, gi) }
            else NetImage(story.image, Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
            if (story.text.isNotBlank()) Text(story.text, Modifier.align(Alignment.BottomCenter).padding(start = 16.dp, end = 16.dp, bottom = 140.dp)
                .background(Color.Black.copy(alpha = .45f), RoundedCornerShape(10.dp)).padding(10.dp), color = Color.White)
            Column(Modifier.fillMaxWidth().statusBarsPadding().padding(8.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // One bar per story in the group: earlier stories are full, the current one
                    // follows the animation and later ones are empty. Example: with si = 1 of 3,
                    // the bars read 1, then the progress, then 0.
                    group.stories.indices.forEach { i ->
                        LinearProgressIndicator(progress = { if (i < si.intValue) 1f else if (i == si.intValue) progress.value else 0f },
                            Modifier.weight(1f).height(3.dp), color = Color.White, trackColor = Color.White.copy(alpha = .3f))
                    }
                }
                Row(Modifier.padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Avatar(group.authorName, group.authorAvatar, 36.dp)
                    Column(Modifier.weight(1f).padding(start = 8.dp)) {
                        Text(group.authorName, color = Color.White, fontWeight = FontWeight.Bold)
                        Text(timeAgo(story.createdAt), color = Color.White.copy(alpha = .7f), style = MaterialTheme.typography.labelSmall)
                    }
                    // Staff may remove another's story; deleteStory logs that.
                    if (mine || Repo.isStaff()) IconButton(onClick = { scope.launch { deleteStory(group, story); onDismiss() } }, content = viewerDeleteIcon)
                    IconButton(onClick = onDismiss, content = closeIconAlt)
                }
            }
            // A reply lands in the author's chat as a "story_reply" message; typing pauses the story.
            if (!mine) Row(Modifier.align(Alignment.BottomCenter).padding(start = 12.dp, end = 12.dp, bottom = 72.dp), verticalAlignment = Alignment.CenterVertically) {
                // Keyed on story id, so an unsent draft is dropped when the story changes.
                var reply by remember(story.id) { mutableStateOf("") }
                // Focus drives the same paused flag, so typing holds the story and leaving the
                // field resumes it.
                OutlinedTextField(reply, { reply = it }, Modifier.weight(1f).onFocusChanged { paused.value = it.isFocused }, placeholder = storyReplyHint,
                    singleLine = true, colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White))
                IconButton(onClick = {
                    val t = reply.trim()
                    if (t.isNotEmpty()) scope.launch {
                        // Each step throws to stop the chain. A missing profile fails the !!, and
                        // a refused contact fails with the composer message. Only after both pass
                        // is the thread opened and the reply sent.
                        runCatching {
                            val p = Repo.loadProfile(group.uid)!!
                            if (!Repo.canMessage(p)) error(tr("msg_notallow_composer"))
                            Repo.openThread(p)
                            // threadIdOf builds the chat id from the two uids, so the reply goes
                            // to the chat with this author that openThread prepared.
                            Repo.sendMessage(threadIdOf(Repo.uid!!, p.uid), p.uid, p.display(), "story_reply", t)
                        }.onSuccess { reply = ""; ctx.toast(tr("story_reply_sent")) }.onFailure { ctx.toast(it.errMsg()) }
                    }
                }, content = viewerSendIcon)
            }
            Row(Modifier.align(Alignment.BottomCenter).padding(16.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // The viewers list is a verified perk; reacting is for others' stories.
                if (mine) {
                    // Shown only when the signed-in profile shows a badge. A loaded list opens the
                    // dialog and holds the story.
                    if (Repo.myProfile.value?.showsBadge() == true) TextButton(onClick = {
                        scope.launch { runCatching { Repo.storyViewers(story.id) }.onSuccess { viewers = it }.onFailure { ctx.toast(it.errMsg()) } }
                    }) { Text("👁 " + tr("story_viewers"), color = Color.White) }
                } else REACTIONS.forEach { (_, emoji) ->
                    Text(emoji, Modifier.clickable {
                        // Each tap sends a separate reaction with the emoji itself, not the
                        // REACTIONS key.
                        scope.launch { runCatching { Repo.reactStory(story, emoji) }.onSuccess { ctx.toast(tr("story_reacted")) }.onFailure { ctx.toast(it.errMsg()) } }
                    }.padding(6.dp), fontSize = 28.sp)
                }
            }
        }
        // Drawn inside the story dialog. Closing it sets viewers to null, which ends the hold, so
        // the timer resumes where it stopped.
        viewers?.let { list -> StoryViewersDialog(list) { viewers = null } }
    }
}

/** Who viewed my story, newest first, with the emoji each reacted with. */
@Composable
private fun StoryViewersDialog(list: List<Repo.StoryViewer>, onClose: () -> Unit) {
    // An empty list still opens the dialog, showing the no-viewers line, because the caller opens
    // it for any non-null list.
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text(tr("story_viewers")) },
        text = {
            if (list.isEmpty()) Text(tr("no_viewers"))
            else LazyColumn(Modifier.heightIn(max = 420.dp)) {
                // Items are built by index. Each row shows the avatar, the name, and the reaction
                // with how long ago it was.
                items(list.size) { i ->
                    val v = list[i]
                    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                        Avatar(v.name, v.avatar, 36.dp)
                        Text(v.name, Modifier.weight(1f).padding(horizontal = 10.dp))
                        Text(v.reaction + " " + timeAgo(v.at), style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onClose) { Text(tr("close")) } },
    )
}
