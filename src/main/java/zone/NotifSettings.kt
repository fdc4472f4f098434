/*
 * Shows and edits the user's notification preferences: per-category on/off switches, a chat-heads
 * toggle with a shortcut to the system bubble settings, and quiet hours. A local copy of the
 * shared Push.prefs value drives the UI. Every change replaces that copy at once and is then saved
 * through Push.savePrefs in a coroutine. Chat heads bypass this path and are read from and written
 * to Prefs directly. Quiet hours are off whenever either bound lies outside 0..23, and HourPicker
 * with hourLabel lets the user choose each bound in 12-hour form.
 */
package zone

import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/** Per-category push preferences, chat heads and quiet hours (0..23, -1 = off). */
@Composable
fun NotifSettingsScreen() {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // The collected value seeds prefs only on first composition, because remember keeps its
    // initial value; later emissions from Push.prefs do not reach the UI through this line.
    val pState by Push.prefs.collectAsState()
    var prefs by remember { mutableStateOf(pState) }
    var ready by remember { mutableStateOf(false) }
    // Runs once per entry into the screen: it loads the stored preferences, copies the result over
    // the local prefs and then sets ready to hide the progress bar, so the switches may briefly
    // show the seed value first.
    LaunchedEffect(Unit) { Push.loadPrefs(); prefs = Push.prefs.value; ready = true }

    // Remembered, so the admin check runs once per entry and the extra admin category row cannot
    // appear or vanish while the screen is open.
    val isAdmin = remember { Repo.isAdmin() }
    // Rebuilt on every recomposition; each key is the string passed to prefs.on and stored in the
    // prefs map, so renaming a key detaches the row from saved data.
    val cats = buildList {
        add(NsItem("messages",  "💬", Color(0xFF1D7FE0), tr("nc_messages"),  tr("ns_messages_sub")))
        add(NsItem("comments",  "🗨️", Color(0xFF3A7D44), tr("nc_comments"),  tr("ns_comments_sub")))
        add(NsItem("reactions", "❤️", Color(0xFFE0245E), tr("nc_reactions"), tr("ns_reactions_sub")))
        add(NsItem("follows",   "👤", Color(0xFF8E44D9), tr("nc_follows"),   tr("ns_follows_sub")))
        add(NsItem("mentions",  "@",  Color(0xFF12A39A), tr("nc_mentions"),  tr("ns_mentions_sub")))
        add(NsItem("stories",   "🎞️", Color(0xFFEC6A2C), tr("nc_stories"),   tr("ns_stories_sub")))
        add(NsItem("ratings",   "⭐", Color(0xFFE6A400), tr("nc_ratings"),   tr("ns_ratings_sub")))
        add(NsItem("trades",    "🔁", Color(0xFFE67E22), tr("nc_trades"),    tr("ns_trades_sub")))
        add(NsItem("groups",    "👥", Color(0xFF5B6BD6), tr("nc_groups"),    tr("ns_groups_sub")))
        add(NsItem("system",    "🔔", Color(0xFF6B7280), tr("nc_system"),    tr("ns_system_sub")))
        if (isAdmin) add(NsItem("admin", "🛡️", Color(0xFFD63A3A), tr("nc_admin"), tr("ns_admin_sub")))
    }

    // The UI updates first and the save happens afterwards, so a failed save only shows a toast
    // (the exception message, or a translated fallback when it is null) while the screen keeps the
    // unsaved value.
    fun save(next: NotifPrefs) {
        prefs = next
        scope.launch { runCatching { Push.savePrefs(next) }.onFailure { toast(ctx, it.message ?: tr("error")) } }
    }

    Column(Modifier.fillMaxSize()) {
        TopBar(tr("ns_title"), Nav::back)
        if (!ready) LinearProgressIndicator(Modifier.fillMaxWidth())
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
            Text(tr("ns_intro"), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
            Spacer(Modifier.height(12.dp))

            Card(shape = RoundedCornerShape(18.dp)) {
                Column {
                    // Tapping a whole row inverts prefs.on(key) and writes the result into the
                    // map; adding a pair with an existing key replaces the old entry, so each key
                    // appears once.
                    cats.forEachIndexed { i, c ->
                        Row(
                            Modifier.fillMaxWidth()
                                .clickable { save(prefs.copy(prefs = prefs.prefs + (c.key to !prefs.on(c.key)))) }
                                .padding(horizontal = 14.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Box(
                                Modifier.size(38.dp).background(c.color.copy(alpha = 0.15f), CircleShape),
                                contentAlignment = Alignment.Center,
                            ) { Text(c.emoji, color = c.color, fontSize = 18.sp, fontWeight = FontWeight.Bold) }
                            Spacer(Modifier.width(12.dp))
                            Column(Modifier.weight(1f)) {
                                Text(c.title, fontWeight = FontWeight.SemiBold)
                                Text(c.sub, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                            }
                            val on = prefs.on(c.key)
                            // Writes the switch's explicit value with the same map update, so
                            // tapping the row and tapping the switch have the same effect.
                            Switch(on, { v -> save(prefs.copy(prefs = prefs.prefs + (c.key to v))) })
                        }
                        // The divider is skipped after the last row, and its 64dp start inset
                        // equals 14dp row padding plus the 38dp icon plus the 12dp spacer, which
                        // lines it up with the title text.
                        if (i < cats.lastIndex) HorizontalDivider(Modifier.padding(start = 64.dp))
                    }
                }
            }

            // Chat heads (Android 11+ only).
            Spacer(Modifier.height(20.dp))
            Text("🫧 ${tr("ns_heads")}", fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Text(tr("ns_heads_sub"), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
            Spacer(Modifier.height(8.dp))
            // Read once per composition. The switch writes both this local copy and
            // Prefs.setChatHeads so they stay in step.
            var heads by remember { mutableStateOf(Prefs.getChatHeads()) }
            Card(shape = RoundedCornerShape(18.dp)) {
                Column(Modifier.padding(14.dp)) {
                    // Below API 30 (R) the screen shows only an explanatory text, with no toggle
                    // or settings button.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
                        Text(tr("ns_heads_old"), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
                    } else {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(tr("ns_heads_on"), Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                            Switch(heads, { v -> heads = v; Prefs.setChatHeads(v) })
                        }
                        Spacer(Modifier.height(6.dp))
                        Text(tr("ns_heads_hint"), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                        Spacer(Modifier.height(8.dp))
                        // Opens the per-app bubble settings first; if that launch throws, it falls
                        // back to the app's general notification settings, and any failure of the
                        // fallback is ignored.
                        OutlinedButton({
                            try {
                                ctx.startActivity(
                                    android.content.Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_BUBBLE_SETTINGS)
                                        .putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, ctx.packageName))
                            } catch (_: Throwable) {
                                runCatching { ctx.startActivity(
                                    android.content.Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                        .putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, ctx.packageName)) }
                            }
                        }, Modifier.fillMaxWidth()) { Text(tr("ns_heads_allow")) }
                    }
                }
            }

            // Quiet hours
            Spacer(Modifier.height(20.dp))
            Text("🌙 ${tr("ns_quiet")}", fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Text(tr("ns_quiet_sub"), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
            Spacer(Modifier.height(8.dp))
            val from = prefs.quietFrom; val to = prefs.quietTo
            // The value -1 marks quiet hours as off, and if either bound is out of range the whole
            // feature counts as off, so from=22 with to=-1 shows the switch off.
            val on = from in 0..23 && to in 0..23
            Card(shape = RoundedCornerShape(18.dp)) {
                Column(Modifier.padding(14.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(tr("ns_quiet_on"), Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                        Switch(on, { v ->
                            save(prefs.copy(quietFrom = if (v) 23 else -1, quietTo = if (v) 8 else -1))
                        })
                    }
                    // The pickers and the message exception are only composed when both bounds are
                    // valid, so HourPicker never receives -1 from here.
                    if (on) {
                        Spacer(Modifier.height(8.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(tr("ns_from"), Modifier.width(48.dp))
                            HourPicker(from) { save(prefs.copy(quietFrom = it)) }
                            Spacer(Modifier.width(16.dp))
                            Text(tr("ns_to"), Modifier.width(48.dp))
                            HourPicker(to) { save(prefs.copy(quietTo = it)) }
                        }
                        Spacer(Modifier.height(8.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(tr("ns_quiet_msgs"), fontWeight = FontWeight.SemiBold)
                                Text(tr("ns_quiet_msgs_sub"), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                            }
                            // Stored with the other quiet-hours fields and saved through the same
                            // save path.
                            Switch(prefs.quietAllowMessages, { save(prefs.copy(quietAllowMessages = it)) })
                        }
                    }
                }
            }

            Spacer(Modifier.height(20.dp))
            OutlinedButton({
                val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, ctx.packageName)
                // Launch failures are swallowed, so the tap does nothing if no activity handles
                // the intent.
                runCatching { ctx.startActivity(intent) }
            }, Modifier.fillMaxWidth()) { Text(tr("ns_system_settings")) }
            Spacer(Modifier.height(6.dp))
            Text(tr("ns_footer"), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
        }
    }
}

@Composable
private fun HourPicker(h: Int, onPick: (Int) -> Unit) {
    // Each picker instance keeps its own open flag, so the From and To menus open independently.
    var open by remember { mutableStateOf(false) }
    Box {
        AssistChip({ open = true }, { Text(hourLabel(h)) })
        DropdownMenu(open, { open = false }) {
            // Lists all 24 hours; choosing one closes the menu before the choice is reported to
            // onPick.
            for (i in 0..23) DropdownMenuItem(
                { Text(hourLabel(i)) },
                { open = false; onPick(i) }
            )
        }
    }
}

/**
 * Converts a 0..23 hour to 12-hour text: 0 gives 12 AM, 12 gives 12 PM and 13 gives 1 PM, and the
 * Arabic-locale markers replace AM and PM when isAr() is true.
 */
private fun hourLabel(h: Int): String {
    val hr = h % 12; val disp = if (hr == 0) 12 else hr
    val ap = if (isAr()) { if (h < 12) "ص" else "م" } else { if (h < 12) "AM" else "PM" }
    return "$disp $ap"
}
