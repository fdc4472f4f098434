package zone

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A whole-screen notice: an emoji, a title, a text and what may be done about it. */
@Composable
private fun GateNotice(emoji: String, title: String, body: String, action: @Composable ColumnScope.() -> Unit = {}) {
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(32.dp),
        verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(emoji, fontSize = 64.sp)
        Spacer(Modifier.height(16.dp))
        Text(title, fontSize = 22.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        Spacer(Modifier.height(8.dp))
        Text(body, textAlign = TextAlign.Center, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.height(24.dp))
        action()
    }
}

/** The app is closed for maintenance (config.maintenance); the admin's message, else the standard one. */
@Composable
fun MaintenanceScreen(config: AppConfig) =
    GateNotice("🛠️", tr("maint_title"), loc(config.maintenanceAr, config.maintenanceEn).ifBlank { tr("maint_body") })

/** This version is below config.minVersion: the update link, or Google Play where none is set. */
@Composable
fun UpdateRequiredScreen(config: AppConfig) {
    val ctx = LocalContext.current
    GateNotice("⬆️", tr("upd_title"), tr("upd_body")) {
        Button({ if (config.updateUrl.isBlank()) openPlayStore(ctx) else openUrl(ctx, config.updateUrl) }) { Text(tr("upd_btn")) }
    }
}

/** The first-run slides, shown once per device; [onDone] on skip or at the end. */
@Composable
fun OnboardingScreen(onDone: () -> Unit) {
    val slides = listOf(Slide("👋", tr("ob1_t"), tr("ob1_b")), Slide("🏘️", tr("ob2_t"), tr("ob2_b")),
        Slide("🤝", tr("ob3_t"), tr("ob3_b")), Slide("⭐", tr("ob4_t"), tr("ob4_b")))
    val page = remember { mutableIntStateOf(0) }
    val s = slides[page.intValue]
    val last = page.intValue == slides.lastIndex
    Box(Modifier.fillMaxSize()) {
        GateNotice(s.emoji, s.title, s.body) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                slides.indices.forEach { i ->
                    Box(Modifier.size(8.dp).clip(CircleShape).background(
                        if (i == page.intValue) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant))
                }
            }
        }
        Row(Modifier.fillMaxWidth().align(Alignment.BottomCenter).padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            if (!last) TextButton(onDone) { Text(tr("skip")) }
            Spacer(Modifier.weight(1f))
            Button({ if (last) onDone() else page.intValue++ }) { Text(tr(if (last) "start_now" else "next")) }
        }
    }
}

/**
 * Xiaomi phones keep a chat bubble black while the app is in the background until two pop-up
 * permissions are on: with chat heads on, this asks for them until the user opens the settings.
 */
@Composable
fun MiuiBubbleHint() {
    val ctx = LocalContext.current
    val show = remember {
        mutableStateOf(Build.VERSION.SDK_INT >= 30 && Build.MANUFACTURER.equals("Xiaomi", true) &&
            Prefs.getChatHeads() && Prefs.get("miui_hint") != "1")
    }
    if (!show.value) return
    val o = ComposableSingletonsOfficialKt
    AlertDialog(
        onDismissRequest = { show.value = false },
        icon = o.chatEmojiText, title = o.oneStepText, text = o.xiaomiText,
        confirmButton = { Button({ Prefs.put("miui_hint", "1"); show.value = false; openMiuiPermissions(ctx) }, content = o.openSettingsLabel) },
        dismissButton = { TextButton({ show.value = false }, content = o.laterLabel) },
    )
}

/** MIUI's own permission page for this app, else the system's app details. */
private fun openMiuiPermissions(ctx: Context) {
    runCatching {
        ctx.startActivity(Intent("miui.intent.action.APP_PERM_EDITOR").putExtra("extra_pkgname", ctx.packageName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }.onFailure {
        runCatching {
            ctx.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${ctx.packageName}"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}

/** Above every screen while my account is banned: for good, or until when, and why. */
@Composable
fun BanBanner(profile: Profile?) {
    if (profile?.bannedNow() != true) return
    val text = if (profile.banned) tr("banned_forever_me")
        else "${tr("banned_until_me")} ${SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(Date(profile.bannedUntil))}"
    val reason = profile.banReason.takeIf { it.isNotBlank() }?.let { "\n${tr("ban_reason")}: $it" }.orEmpty()
    Text(text + reason, Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.errorContainer).padding(horizontal = 16.dp, vertical = 8.dp),
        color = MaterialTheme.colorScheme.onErrorContainer, fontSize = 13.sp)
}
