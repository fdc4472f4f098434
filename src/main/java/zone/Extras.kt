package zone

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import kotlinx.coroutines.launch

internal const val DAY = 86_400_000L

/** The game events strip: events not yet over, in start order; admins add one or tap one to edit it. */
@Composable
fun EventsSection() {
    val events by remember { Repo.events() }.collectAsState(emptyList())
    val me by Repo.myProfile.collectAsState()
    val admin = me != null && Repo.isAdmin()
    val editing = remember { mutableStateOf<GameEvent?>(null) }
    val now = System.currentTimeMillis()
    val shown = events.filter { it.end > now }
    Column(Modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth().padding(end = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.weight(1f)) { SectionHeader(tr("events")) }
            if (admin) TextButton({ editing.value = GameEvent(start = LocalDate.now().toEpochDay() * DAY) }) {
                Icon(Icons.Filled.Add, null, Modifier.size(18.dp))
                Spacer(Modifier.width(4.dp))
                Text(tr("add_event"))
            }
        }
        if (shown.isEmpty()) Text(tr("no_events"), Modifier.padding(horizontal = 16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
        else LazyRow(contentPadding = PaddingValues(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            items(shown.size, { shown[it].id }) { EventItemContent(shown, now, admin, editing)(this, it) }
        }
    }
    editing.value?.let { EventEditor(it) { editing.value = null } }
}

internal fun eventClick(admin: Boolean, e: GameEvent, editing: MutableState<GameEvent?>): () -> Unit = EditEventClick(admin, e, editing)

/** Title, details, and when it starts or how long it still runs, in calendar days. */
@Composable
internal fun eventSurfaceContent(e: GameEvent, now: Long, started: Boolean) {
    val today = LocalDate.now().toEpochDay()
    val d = (if (started) e.end else e.start) / DAY - today
    Column(Modifier.padding(12.dp)) {
        Text("${e.emoji} ${e.title}", fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        if (e.desc.isNotBlank()) Text(e.desc, style = MaterialTheme.typography.bodySmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
        Text(when {
            started -> tr("ev_now") + " · " + tr("ev_left").format(d)
            d <= 0 -> tr("ev_today")
            d == 1L -> tr("ev_tomorrow")
            else -> tr("ev_in").format(d)
        }, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
    }
}

/** Adds [initial] when it has no id yet, else edits or deletes it. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun EventEditor(initial: GameEvent, close: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    var title by remember { mutableStateOf(initial.title) }
    var desc by remember { mutableStateOf(initial.desc) }
    var days by remember { mutableStateOf(initial.days.toString()) }
    var picking by remember { mutableStateOf(false) }
    val date = rememberDatePickerState(initial.start)
    val start = date.selectedDateMillis ?: initial.start
    AlertDialog(
        onDismissRequest = close,
        title = { Text(tr(if (initial.id.isBlank()) "add_event" else "edit")) },
        text = {
            Column {
                OutlinedTextField(title, { title = it }, label = { Text(tr("ev_title")) }, singleLine = true)
                OutlinedTextField(desc, { desc = it }, label = { Text(tr("ev_desc")) })
                TextButton({ picking = true }) { Text("📅 " + LocalDate.ofEpochDay(start / DAY)) }
                OutlinedTextField(days, { days = it.filter(Char::isDigit).take(2) }, label = { Text(tr("ev_days")) }, singleLine = true)
                if (initial.id.isNotBlank()) TextButton({ scope.launch { deleteEventAction(initial, ctx); close() } }) {
                    Text(tr("delete"), color = MaterialTheme.colorScheme.error)
                }
            }
        },
        confirmButton = {
            TextButton({
                val e = initial.copy(title = title, desc = desc, start = start, days = days.toIntOrNull()?.coerceAtLeast(1) ?: 1)
                scope.launch { saveEventAction(e, ctx); close() }
            }, enabled = title.isNotBlank()) { Text(tr("save")) }
        },
        dismissButton = { TextButton(close) { Text(tr("cancel")) } },
    )
    if (picking) DatePickerDialog({ picking = false }, { TextButton({ picking = false }) { Text(tr("ok")) } },
        dismissButton = { TextButton({ picking = false }) { Text(tr("cancel")) } }) { DatePicker(date) }
}
