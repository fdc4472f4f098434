/*
 * ChatScreen drives a one-to-one chat screen: it derives the other user's uid from the thread id,
 * observes that user's profile and the thread as Compose state, and keeps the screen's dialog,
 * draft and recording state. Nearly all of this state is keyed on threadId, so moving to another
 * thread starts it fresh. Voice messages flow through startRecording, then beginRecording, then
 * sendVoice, which uploads the audio and hands its URL to send. send is the single path to
 * Repo.sendMessage and is also used for theme changes.
 */
package zone

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import kotlinx.coroutines.launch

@Composable
fun ChatScreen(
  threadId: String,
  nav: ChatNav,
) {
  val ctx = LocalContext.current
  val scope = rememberCoroutineScope()
  // Keyed on threadId, so the uid is recomputed only when the screen switches thread.
  val otherUid = remember(threadId) { Repo.otherUid(threadId) }
  // Starts as null until the profile flow emits, and send skips opening the thread while it is
  // still null.
  val other by remember(otherUid) { Repo.profile(otherUid) }.collectAsState(null)
  val thread by remember(threadId) { Repo.thread(threadId) }.collectAsState(null)
  val theme = chatTheme(thread)
  // Remembered without a key, so one recorder instance lives across thread switches and the effect
  // below cancels it.
  val recorder = remember { VoiceRecorder(ctx) }

  var showMenu by remember(threadId) { mutableStateOf(false) }
  var confirmLeave by remember(threadId) { mutableStateOf(false) }
  // Saveable, so the draft survives configuration changes, while the threadId key gives each
  // thread an empty draft.
  var text by rememberSaveable(threadId) { mutableStateOf("") }
  var search by remember(threadId) { mutableStateOf(false) }
  var showStickers by remember(threadId) { mutableStateOf(false) }
  var showInfo by remember(threadId) { mutableStateOf(false) }
  var confirmLink by remember(threadId) { mutableStateOf<String?>(null) }
  var replyTo by remember(threadId) { mutableStateOf<Message?>(null) }
  var previewMessage by remember(threadId) { mutableStateOf<Message?>(null) }
  var forwarding by remember(threadId) { mutableStateOf<Message?>(null) }
  var showEmoji by remember(threadId) { mutableStateOf(false) }
  var pinIndex by remember(threadId) { mutableIntStateOf(0) }
  var showThemes by remember(threadId) { mutableStateOf(false) }
  var showBlock by remember(threadId) { mutableStateOf(false) }
  var showReport by remember(threadId) { mutableStateOf(false) }
  var showCallMenu by remember(threadId) { mutableStateOf(false) }
  var viewer by remember(threadId) { mutableStateOf<Pair<List<String>, Int>?>(null) }
  var editing by remember(threadId) { mutableStateOf<Message?>(null) }
  var selecting by remember(threadId) { mutableStateOf(false) }
  var searchQuery by remember(threadId) { mutableStateOf("") }
  var stickerQuery by remember(threadId) { mutableStateOf("") }

  /* Back closes the topmost overlay first */
  BackHandler(enabled = confirmLink != null) { confirmLink = null }
  BackHandler(enabled = viewer != null) { viewer = null }
  BackHandler(enabled = editing != null) { editing = null }
  BackHandler(enabled = selecting) { selecting = false }

  if (showMenu) ChatMenu(onDismiss = { showMenu = false })
  // The flag is cleared whatever the answer, and only a confirmed result navigates back.
  if (confirmLeave) ConfirmDialog(onResult = { ok ->
    confirmLeave = false
    if (ok) nav.back()
  })

  var deleteTarget by remember(threadId) { mutableStateOf<Message?>(null) }
  var showAttach by remember(threadId) { mutableStateOf(false) }
  var blocked by remember(threadId) { mutableStateOf<Boolean?>(null) }
  var recording by remember(threadId) { mutableStateOf(false) }
  var sendingVoice by remember(threadId) { mutableStateOf(false) }

  // Disposal runs when the screen leaves composition or threadId changes, so a recording never
  // carries over to another thread.
  DisposableEffect(threadId) {
    onDispose { recorder.cancel() }
  }

  fun beginRecording() {
    // recording mirrors whether the recorder actually started, so a failed start leaves the UI out
    // of recording mode.
    recording = recorder.start()
    if (!recording) toast(ctx, tr("mic_error"))
  }

  val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
    if (granted) beginRecording() else toast(ctx, tr("mic_denied"))
  }

  // Playback stops first. With the permission already held, recording starts at once; otherwise
  // the launcher callback continues after the user answers.
  fun startRecording() {
    VoicePlayer.stop()
    if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
      beginRecording()
      return
    }
    launcher.launch(Manifest.permission.RECORD_AUDIO)
  }

  fun send(
    text0: String = "",
    image: String = "",
    audio: String = "",
    audioMs: Long = 0L,
    kind: String = "",
    sticker: String = "",
    once: Boolean = false,
    images: List<String> = emptyList(),
  ) {
    // The reply target is captured and cleared at once, so the quote disappears immediately; on
    // failure only the text is restored, not the reply.
    val rep = replyTo
    replyTo = null
    scope.launch {
      try {
        /* Make sure the thread exists before the first message */
        other?.let { Repo.openThread(it) }
        Repo.sendMessage(threadId, otherUid, text0, image, audio, audioMs, kind, sticker, rep, once, images = images)
      } catch (e: Exception) {
        toast(ctx, errMsg(e))
        // A failed text send puts the text back into the draft, replacing anything typed since.
        if (text0.isNotBlank()) text = text0
      }
    }
  }

  fun sendVoice() {
    // Makes repeated calls no-ops once recording has stopped.
    if (!recording) return
    val res = recorder.stop()
    recording = false
    // A null result from stop is reported as a too-short recording and nothing is uploaded.
    if (res == null) {
      toast(ctx, tr("voice_short"))
      return
    }
    sendingVoice = true
    scope.launch {
      try {
        val url = Repo.uploadAudio(res.first)
        // res.first is uploaded and res.second is passed as the duration in milliseconds.
        send(audio = url, audioMs = res.second)
      } catch (e: Exception) {
        toast(ctx, errMsg(e))
      } finally {
        // send launches its own coroutine, so this flag clears once the upload ends, not once the
        // message is delivered.
        sendingVoice = false
      }
    }
  }

  var recordStart by remember(threadId) { mutableLongStateOf(0L) }

  // The image viewer always opens at the first image of the list.
  val openImages: (List<String>) -> Unit = { list -> viewer = list to 0 }

  if (showInfo) ChatInfoSheet(onDismiss = { showInfo = false })
  if (showReport) ReportDialog(onDismiss = { showReport = false })
  if (showThemes) ThemePicker(
    current = theme.id,
    onDismiss = { showThemes = false },
    onPick = { id ->
      showThemes = false
      if (id != theme.id) send(kind = "theme", sticker = id)
    },
  )

  deleteTarget?.let { m ->
    DeleteDialog(onConfirm = {
      deleteTarget = null
      scope.launch { Repo.deleteMessage(threadId, m) }
    })
  }

  // Each action clears previewMessage first, so the menu closes before its effect runs.
  previewMessage?.let { m ->
    MessageMenu(
      message = m,
      onDismiss = { previewMessage = null },
      onImages = {
        previewMessage = null
        openImages(m.allImages)
      },
      onPin = {
        previewMessage = null
        val pinned = thread?.pinned?.contains(m.id) == true
        scope.launch {
          try {
            Repo.setPinned(threadId, m, !pinned)
          } catch (e: Exception) {
            toast(ctx, errMsg(e))
          }
        }
      },
      onEdit = {
        previewMessage = null
        editing = m
      },
    )
  }
}
