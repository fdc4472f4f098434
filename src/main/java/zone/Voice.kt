/*
 * Draws the voice-note UI: a playback bubble that drives the shared VoicePlayer, and a recording
 * strip with a time cap. Each AudioBubble compares VoicePlayer.playing with its own ref to know
 * whether it is the active one, and polls the player's position while it is. RecordingBar runs a
 * clock from startedAt and calls onSend once the elapsed time reaches MAX_VOICE_MS. fmtDuration
 * formats the times shown by both.
 */
package zone

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Recording cap in milliseconds; RecordingBar auto-sends at this point and shows it as the limit,
 * 1:00.
 */
const val MAX_VOICE_MS = 60_000L

/** m:ss for audio bubbles and the recorder. */
fun fmtDuration(ms: Long): String {
  // Truncates to whole seconds and clamps negatives to zero, so 65_400 ms becomes 65 s and then
  // "1:05".
  val s = (ms / 1000).coerceAtLeast(0)
  return "%d:%02d".format(s / 60, s % 60)
}

/** Voice-note bubble: play/pause + progress + duration. Live position while playing. */
@Composable
fun AudioBubble(ref: String, durationMs: Long, mine: Boolean) {
  val ctx = LocalContext.current
  val scope = rememberCoroutineScope()
  // A bubble counts as playing only while the player's current ref equals its own, so starting
  // another note switches this one back to idle.
  val playing = VoicePlayer.playing.value == ref
  var pos by remember { mutableIntStateOf(0) }
  var loading by remember { mutableStateOf(false) }
  // Keyed on playing, so polling starts when this bubble becomes active; when it goes inactive the
  // old loop is cancelled and the position resets to 0.
  LaunchedEffect(playing) {
    if (!playing) { pos = 0; return@LaunchedEffect }
    while (playing) { pos = VoicePlayer.position(); delay(200) }
  }
  val fg = if (mine) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface
  Row(
    Modifier.width(210.dp).padding(horizontal = 6.dp, vertical = 4.dp),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.CenterVertically,
  ) {
    Box(
      Modifier.size(38.dp).clip(CircleShape).background(fg.copy(alpha = 0.18f)),
      contentAlignment = Alignment.Center,
    ) {
      if (loading) CircularProgressIndicator(Modifier.size(20.dp), color = fg, strokeWidth = 2.dp)
      else IconButton(onClick = {
        if (playing) VoicePlayer.stop() else scope.launch {
          // The spinner replaces the button until play returns or fails, so a second tap can't
          // start an overlapping load.
          loading = true
          // A failed play is reported as a toast rather than thrown out of the coroutine.
          runCatching { VoicePlayer.play(ctx, ref) }.onFailure { ctx.toast(it.errMsg()) }
          loading = false
        }
      }) { Icon(if (playing) Icons.Filled.Pause else Icons.Filled.PlayArrow, null, tint = fg) }
    }
    Spacer(Modifier.width(8.dp))
    Column(Modifier.weight(1f)) {
      // Share of the note already played, clamped to 0..1; for example pos 15_000 of 60_000 gives
      // 0.25, and a zero duration leaves the bar empty.
      val f = if (durationMs > 0) (pos / durationMs.toFloat()).coerceIn(0f, 1f) else 0f
      Box(Modifier.fillMaxWidth().height(4.dp).clip(RoundedCornerShape(2.dp)).background(fg.copy(alpha = 0.25f)), contentAlignment = Alignment.TopStart) {
        Box(Modifier.fillMaxHeight().fillMaxWidth(f).background(fg))
      }
      Spacer(Modifier.height(4.dp))
      // Shows the live position while playing and the full length otherwise.
      Text(fmtDuration(if (playing) pos.toLong() else durationMs), color = fg.copy(alpha = 0.85f), style = MaterialTheme.typography.labelSmall)
    }
  }
}

/** RecordingBar shows the recorder strip with a 60s cap + auto-send at the
 *  limit. */
@Composable
fun RecordingBar(startedAt: Long, onCancel: () -> Unit, onSend: () -> Unit) {
  var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
  // Refreshes the clock every 250 ms, so the shown time lags by at most that much; a new startedAt
  // restarts the loop.
  LaunchedEffect(startedAt) {
    while (true) { now = System.currentTimeMillis(); delay(250) }
  }
  // The auto-send effect below is keyed on the boolean rather than on elapsed, so it fires once
  // when the cap is crossed (for example at 60_100 ms) instead of on every tick.
  val elapsed = now - startedAt
  // Auto-send at the cap.
  LaunchedEffect(elapsed >= MAX_VOICE_MS) { if (elapsed >= MAX_VOICE_MS) onSend() }
  Row(
    Modifier.fillMaxWidth().padding(8.dp),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.CenterVertically,
  ) {
    TextButton(onClick = onCancel, content = ComposableSingletonsVoice.cancelLabel)
    Spacer(Modifier.weight(1f))
    // Fixed-colour dot marking that a recording is in progress.
    Box(Modifier.size(10.dp).clip(CircleShape).background(Color(0xFFE53935)))
    Spacer(Modifier.width(8.dp))
    Text("${fmtDuration(elapsed)} / ${fmtDuration(MAX_VOICE_MS)}", style = MaterialTheme.typography.titleMedium)
    Spacer(Modifier.weight(1f))
    // Sending by hand before the cap uses the same onSend as the automatic send.
    Button(onClick = onSend, content = ComposableSingletonsVoice.sendLabel)
  }
}
