/*
 * Settings pages built with Compose: a main menu whose rows call Nav.go to open the account,
 * privacy and look pages. The account and privacy pages collect Repo flows with collectAsState.
 * They keep editable copies in state that is remembered against the stored profile value, so a
 * copy resets whenever that stored value changes. Writes go through Repo or through suspend
 * helpers launched in the page's coroutine scope. The look page reads and writes Prefs and Sfx
 * directly. The two private composables give every menu row and switch the same layout.
 */
package zone

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.EmojiEmotions
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/** A settings entry that opens another page. */
@Composable
private fun SettingsRow(icon: ImageVector, title: String, sub: String = "", onClick: () -> Unit) {
    // clickable comes before padding in the chain, so the touch and ripple area includes the
    // padding, not just the text.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(16.dp))
        // weight(1f) lets the texts take all remaining width, which pushes the arrow to the far
        // edge.
        Column(Modifier.weight(1f)) {
            Text(title, fontWeight = FontWeight.SemiBold)
            // With the default empty sub the row shows only its title, as the rows under
            // st_my_things do.
            if (sub.isNotBlank()) Text(sub, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
        }
        // The auto-mirrored arrow flips in right-to-left layouts; like the leading icon it has no
        // content description.
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null)
    }
}

/** A labelled switch with its explanation underneath. */
@Composable
private fun SettingsSwitch(title: String, sub: String, on: Boolean, onChange: (Boolean) -> Unit) {
    // The row itself is not clickable, so only a tap on the Switch changes the value.
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, fontWeight = FontWeight.SemiBold)
            Text(sub, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
        }
        // The switch is controlled: it shows whatever on the caller passes, so onChange must
        // update the caller's state or the switch springs back.
        Switch(on, onChange)
    }
}

@Composable
fun SettingsScreen() {
    Column(Modifier.fillMaxSize()) {
        TopBar(tr("settings"), Nav::back)
        SettingsRow(Icons.Filled.Person, tr("st_account"), tr("st_account_sub")) { Nav.go(Route.SettingsAccount) }
        SettingsRow(Icons.Filled.Lock, tr("st_privacy"), tr("st_privacy_sub")) { Nav.go(Route.SettingsPrivacy) }
        SettingsRow(Icons.Filled.Palette, tr("st_look"), tr("st_look_sub")) { Nav.go(Route.SettingsLook) }
    }
}

/** Name and username, password reset, sign out and account deletion. */
@Composable
fun SettingsAccountScreen() {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Either flow emitting recomposes the page; me is null until a profile arrives.
    val me by Repo.myProfile.collectAsState()
    val user by Repo.user.collectAsState()
    // remember is keyed on the stored value, so when me.name changes (first load, or after a save)
    // the field resets to it and drops unsaved typing; while me is null the field starts as "".
    var name by remember(me?.name) { mutableStateOf(me?.name.orEmpty()) }
    var handle by remember(me?.handle) { mutableStateOf(me?.handle.orEmpty()) }
    // Set by UsernameField's callback and only consulted when the typed handle differs from the
    // stored one.
    var available by remember { mutableStateOf(false) }
    // Kept as a State object rather than a delegated var so the object itself can be handed to
    // SaveActionSave together with the context.
    val saving = remember { mutableStateOf(false) }
    var deleting by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize()) {
        TopBar(tr("st_account"), Nav::back)
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
            SectionHeader(tr("st_profile"))
            Field(tr("name"), name, { name = it })
            UsernameField(handle, { handle = it }) { available = it }
            // An unchanged handle skips the availability check; a blank name or a new handle not
            // confirmed available stops with a toast before saving starts. The button is disabled
            // while saving is true, so a second tap cannot start another save.
            Button(onClick = {
                if (name.isBlank()) { toast(ctx, tr("required")); return@Button }
                if (handle != me?.handle && !available) { toast(ctx, tr("u_pick")); return@Button }
                saving.value = true
                scope.launch {
                    // Only changed fields are written: the name is compared after trimming, so "
                    // Ann " against a stored "Ann" sends nothing, while the handle is compared
                    // exactly as typed.
                    SaveActionSave({
                        if (name.trim() != me?.name) Repo.updateName(name.trim())
                        if (handle != me?.handle) Repo.setUsername(handle)
                    }, ctx, saving).invoke(this)
                }
            }, Modifier.fillMaxWidth(), enabled = !saving.value, content = ProfileScreensComposableSingletons.saveButtonContent)
            Spacer(Modifier.height(16.dp))
            SectionHeader(tr("st_my_things"))
            SettingsRow(Icons.Filled.Bookmark, tr("saved_items")) { Nav.go(Route.Saved) }
            SettingsRow(Icons.Filled.EmojiEmotions, tr("sticker_store")) { Nav.go(Route.StickerStore) }
            // Accounts that already show a badge get the badge-style page; every other account
            // gets the verification request instead.
            if (me?.showsBadge() == true) SettingsRow(Icons.Filled.Verified, tr("vs_title")) { Nav.go(Route.VerifiedStyle) }
            else SettingsRow(Icons.Filled.Verified, tr("verify_account")) { Nav.go(Route.RequestVerify) }
            // The admin section appears only when Repo.isStaff() is true.
            if (Repo.isStaff()) {
                SectionHeader(tr("st_admin_only"))
                SettingsRow(Icons.Filled.AdminPanelSettings, tr("admin")) { Nav.go(Route.Admin) }
            }
            SectionHeader(tr("st_manage"))
            // The password reset link is offered only to accounts that are not Google sign-ins; a
            // missing email is sent as "".
            if (!Repo.isGoogleUser()) TextButton(onClick = {
                scope.launch {
                    // runCatching turns a failed request into a toast carrying errMsg's text.
                    runCatching { Repo.resetPassword(user?.email.orEmpty()) }
                        .onSuccess { toast(ctx, tr("reset_sent")) }.onFailure { toast(ctx, errMsg(it)) }
                }
            }) { Text(tr("forgot")) }
            // Signs out first, then switches to the Feed tab.
            OutlinedButton(onClick = { Repo.signOut(); Nav.tab(Route.Feed) }, Modifier.fillMaxWidth()) { Text(tr("logout")) }
            TextButton(onClick = { deleting = true }, content = ProfileScreensComposableSingletons.deleteAccountButtonContent)
        }
    }
    // Placed outside the Column, so the dialog overlays the whole page; its dismiss callback
    // clears deleting.
    if (deleting) DeleteAccountDialog { deleting = false }
}

/** Theme, language (the ten of LANGS) and interaction sounds; all kept on this device through Prefs. */
@Composable
fun SettingsLookScreen() {
    Column(Modifier.fillMaxSize()) {
        TopBar(tr("st_look"), Nav::back)
        Column(Modifier.verticalScroll(rememberScrollState())) {
            SectionHeader(tr("appearance"))
            // The stored theme key selects the matching chip and decides whether the time hint is
            // shown.
            val theme = Prefs.themeOverride.value
            // Each pair is a stored key and its label; the tapped key goes straight to
            // Prefs.setTheme.
            ChipRow(listOf("light" to tr("light"), "dark" to tr("dark"), "system" to tr("theme_system"), "time" to tr("theme_time")),
                theme, Modifier.padding(horizontal = 16.dp)) { Prefs.setTheme(it) }
            if (theme == "time") Text(tr("theme_time_hint"), Modifier.padding(horizontal = 16.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
            SettingsSwitch(tr("sfx_title"), tr("sfx_hint"), Sfx.enabled.value) { Sfx.setEnabled(it) }
            SectionHeader(tr("language"))
            // One row per LANGS entry. A tap on the row and a tap on the radio both store the
            // code, and the radio is on when Prefs.lang holds that code.
            LANGS.forEach { l ->
                Row(Modifier.fillMaxWidth().clickable { Prefs.setLang(l.code) }.padding(horizontal = 16.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    Text("${l.flag}  ${l.native}", Modifier.weight(1f))
                    RadioButton(Prefs.lang.value == l.code, { Prefs.setLang(l.code) })
                }
            }
        }
    }
}

/** Who may message me, hiding my last seen, and the ways to who-sees-me, blocked people and notification settings. */
@Composable
fun SettingsPrivacyScreen() {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val me by Repo.myProfile.collectAsState()
    // Defaults to "everyone" while the profile or its value is missing; keyed on the stored value,
    // so a new stored value replaces the local choice.
    val dm = remember(me?.dmPrivacy) { mutableStateOf(me?.dmPrivacy ?: "everyone") }
    val hideSeen = remember(me?.hideLastSeen) { mutableStateOf(me?.hideLastSeen ?: false) }
    Column(Modifier.fillMaxSize()) {
        TopBar(tr("st_privacy"), Nav::back)
        Column(Modifier.verticalScroll(rememberScrollState())) {
            SectionHeader(tr("dm_privacy"))
            Text(tr("dm_privacy_hint"), Modifier.padding(horizontal = 16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
            ChipRow(listOf("everyone" to tr("dm_everyone"), "friends" to tr("dm_friends"), "followers" to tr("dm_followers"), "nobody" to tr("dm_nobody")),
                dm.value, Modifier.padding(horizontal = 16.dp)) { v ->
                val old = dm.value
                // The chip switches at once, before the save runs. The previous value and the
                // state are passed to savePrivacyDm along with the new one. Tapping the chip
                // already selected does nothing.
                if (v != old) { dm.value = v; scope.launch { savePrivacyDm(v, ctx, old, dm) } }
            }
            // The switch flips locally first, then setHideLastSeenAndReport runs with the new
            // value and the state it changed.
            SettingsSwitch(tr("hide_last_seen"), tr("hide_last_seen_hint"), hideSeen.value) { v ->
                hideSeen.value = v; scope.launch { setHideLastSeenAndReport(v, ctx, hideSeen) }
            }
            SectionHeader(tr("st_who_sees"))
            SettingsRow(Icons.Filled.Visibility, tr("st_who_sees_row")) { Nav.go(Route.Privacy) }
            SettingsRow(Icons.Filled.Block, tr("blocked_users")) { Nav.go(Route.Blocked) }
            SettingsRow(Icons.Filled.Notifications, tr("ns_title")) { Nav.go(Route.NotifSettings) }
        }
    }
}
