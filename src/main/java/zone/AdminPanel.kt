package zone

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// ---------- Admin panel: each page joins its pieces (rows, keys, collectors, clicks, labels) ----------

internal val AdminLabels = ComposableSingletonsAdminScreens

@Composable
private fun AdminPage(title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxSize()) {
        TopBar(title, onBack = { Nav.back() })
        content()
    }
}

private val listPadding = PaddingValues(12.dp)
private val listGap = Arrangement.spacedBy(10.dp)

/** The admin pages the signed-in account has the rights for, the moderation log and the announcement. */
@Composable
fun AdminHomeScreen() {
    val me = Repo.myProfile.collectAsState().value
    val pages = remember(me) {
        listOfNotNull(
            (Route.AdminStats to "a_stats").takeIf { Repo.isAdmin() },
            (Route.AdminVerifs to "a_verifs").takeIf { Repo.can("verify") },
            (Route.AdminReports to "a_reports").takeIf { Repo.can("reports") },
            (Route.AdminMembers to "a_members").takeIf { Repo.can("users") || Repo.can("verify") },
            (Route.AdminSettings to "a_settings").takeIf { Repo.isAdmin() },
            (Route.AdminTopics to "a_topics").takeIf { Repo.isAdmin() },
        )
    }
    AdminPage(tr("admin")) {
        LazyColumn(contentPadding = listPadding, verticalArrangement = listGap) {
            if (Repo.isOwner()) item { StudioCard() }
            items(pages) { (route, key) -> PageCard(tr(key)) { Nav.go(route) } }
            if (Repo.isAdmin()) {
                item { PageCard(t2("سجل الإشراف", "Moderation log")) { Nav.go(Route.ModLog) } }
                item { BroadcastCard() }
            }
        }
    }
}

@Composable
private fun PageCard(title: String, onClick: () -> Unit) {
    OutlinedCard(onClick, Modifier.fillMaxWidth()) { Text(title, Modifier.padding(16.dp), fontWeight = FontWeight.Bold) }
}

@Composable
private fun BroadcastCard() {
    val title = remember { mutableStateOf("") }
    val text = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val confirm = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    OutlinedCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(tr("bc_title"), fontWeight = FontWeight.Bold)
            Text(tr("bc_sub"), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            OutlinedTextField(title.value, { title.value = it }, Modifier.fillMaxWidth(), label = AdminLabels.getBroadcastTitle(), singleLine = true)
            OutlinedTextField(text.value, { text.value = it }, Modifier.fillMaxWidth(), label = AdminLabels.getBroadcastText(), minLines = 3)
            Button({ confirm.value = true }, enabled = text.value.isNotBlank() && !busy.value, content = AdminLabels.getBroadcastSendLabel())
        }
    }
    if (confirm.value) AlertDialog(
        onDismissRequest = { confirm.value = false },
        title = AdminLabels.getBroadcastConfirmTitle(),
        confirmButton = {
            TextButton({ confirm.value = false; busy.value = true; scope.launch { BroadcastCardSend(title, text, ctx, busy).invoke(this) } },
                content = AdminLabels.getBroadcastSendLabel())
        },
        dismissButton = { TextButton({ confirm.value = false }, content = AdminLabels.getBroadcastCancelLabel()) },
    )
}

@Composable
fun AdminStatsScreen() {
    val ctx = LocalContext.current
    val stats = produceState<Map<String, Int>?>(null) { value = runCatching { Repo.adminStats() }.onFailure { toast(ctx, errMsg(it)) }.getOrDefault(emptyMap()) }.value
    AdminPage(tr("a_stats")) {
        if (stats == null) LoadingBox()
        else LazyColumn(contentPadding = listPadding, verticalArrangement = listGap) {
            items(stats.entries.toList()) { (key, n) ->
                OutlinedCard(Modifier.fillMaxWidth()) {
                    Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(tr(key), Modifier.weight(1f))
                        Text("$n", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

@Composable
fun AdminVerifsScreen() {
    val reqs = produceState(emptyList<VerifReq>()) { Repo.verifReqs().collect(AdminVerifsReqsCollector(this)) }.value
    val preview = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    AdminPage(tr("a_verifs")) {
        if (reqs.isEmpty()) EmptyState(Icons.Filled.Verified, tr("no_verifs"))
        LazyColumn(contentPadding = listPadding, verticalArrangement = listGap) {
            items(reqs.size, AdminVerifsItemsKey({ it.id }, reqs), AdminVerifsItemsContentType(AdminVerifsItemsNullKey, reqs)) {
                AdminVerifsItemContent(reqs, preview, scope, ctx)(this, it)
            }
        }
    }
    preview.value?.let { url -> Dialog({ preview.value = null }) { NetImage(url, Modifier.fillMaxWidth(), ContentScale.Fit) } }
}

// The settings and topics pages edit a copy of the config held in their state.
internal fun settingsConfig(state: MutableState<AppConfig>): AppConfig = state.value
internal fun topicsConfig(state: MutableState<AppConfig>): AppConfig = state.value
internal fun setTopics(state: MutableState<AppConfig>, topics: List<Topic>) { state.value = state.value.copy(topics = topics) }
internal fun setEditing(editing: MutableState<Topic?>, topic: Topic?) { editing.value = topic }
internal fun setDeleting(deleting: MutableState<Topic?>, topic: Topic?) { deleting.value = topic }

/** Saves an edited config page; Repo.config follows the saved document. */
private fun saveConfigPage(scope: CoroutineScope, ctx: Context, save: suspend () -> Unit) {
    scope.launch { runCatching { save() }.onSuccess { toast(ctx, tr("saved")) }.onFailure { toast(ctx, errMsg(it)) } }
}

@Composable
private fun ConfigField(label: String, value: String, number: Boolean = false, onValue: (String) -> Unit) {
    val text = remember { mutableStateOf(value) }
    OutlinedTextField(text.value, { text.value = it; onValue(it.trim()) }, Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
        label = { Text(label) }, keyboardOptions = KeyboardOptions(keyboardType = if (number) KeyboardType.Number else KeyboardType.Text))
}

@Composable
private fun Hint(text: String) {
    Text(text, Modifier.padding(horizontal = 16.dp), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/** Every config field the app reads: name and look, texts, limits, images, videos, storage, payment, trust, maintenance and updates. */
@Composable
fun AdminSettingsScreen() {
    val state = remember { mutableStateOf(Repo.config.value) }
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    val c = state.value
    fun edit(f: AppConfig.(String) -> AppConfig): (String) -> Unit = { state.value = state.value.f(it) }
    fun int(s: String) = s.toIntOrNull() ?: 0
    val who = listOf("all" to tr("who_all"), "verified" to tr("who_verified"), "none" to tr("who_none"))
    Column(Modifier.fillMaxSize()) {
        TopBar(tr("a_settings"), onBack = { Nav.back() }) {
            TextButton({ saveConfigPage(scope, ctx) { saveSettingsConfig(state) } }) { Text(tr("save")) }
        }
        Column(Modifier.verticalScroll(rememberScrollState()).padding(bottom = 24.dp)) {
            ConfigField(tr("a_name_ar"), c.nameAr, onValue = edit { copy(nameAr = it) })
            ConfigField(tr("a_name_en"), c.nameEn, onValue = edit { copy(nameEn = it) })
            ConfigField(tr("a_logo"), c.logo, onValue = edit { copy(logo = it) })
            ConfigField(tr("a_primary"), c.primary, onValue = edit { copy(primary = it) })
            SectionHeader(tr("a_mode"))
            ChipRow(listOf("light" to tr("light"), "dark" to tr("dark"), "system" to tr("system")), c.mode, Modifier.padding(horizontal = 16.dp)) { state.value = c.copy(mode = it) }
            ConfigField(tr("a_welcome_ar"), c.welcomeAr, onValue = edit { copy(welcomeAr = it) })
            ConfigField(tr("a_welcome_en"), c.welcomeEn, onValue = edit { copy(welcomeEn = it) })
            ConfigField(tr("a_notice_ar"), c.noticeAr, onValue = edit { copy(noticeAr = it) })
            ConfigField(tr("a_notice_en"), c.noticeEn, onValue = edit { copy(noticeEn = it) })
            SectionHeader(tr("a_moderation"))
            ConfigField(tr("a_banned_words"), c.bannedWords.joinToString(", "), onValue = edit { w -> copy(bannedWords = w.split(',').map { it.trim() }.filter { it.isNotEmpty() }) })
            Hint(tr("a_banned_words_hint"))
            ConfigField(tr("a_hide_after"), "${c.hideAfterReports}", true, edit { copy(hideAfterReports = int(it)) })
            SectionHeader(tr("a_limits"))
            ConfigField(tr("a_free_posts"), "${c.freePosts}", true, edit { copy(freePosts = int(it)) })
            ConfigField(tr("a_free_stories"), "${c.freeStories}", true, edit { copy(freeStories = int(it)) })
            ConfigField(tr("a_ver_posts"), "${c.verifiedPosts}", true, edit { copy(verifiedPosts = int(it)) })
            ConfigField(tr("a_ver_stories"), "${c.verifiedStories}", true, edit { copy(verifiedStories = int(it)) })
            SectionHeader(tr("a_images"))
            ConfigField(tr("a_free_images"), "${c.freeImages}", true, edit { copy(freeImages = int(it)) })
            ConfigField(tr("a_verified_images"), "${c.verifiedImages}", true, edit { copy(verifiedImages = int(it)) })
            SectionHeader(tr("a_videos"))
            Hint(tr("a_video_posts"))
            ChipRow(who, c.videoPosts, Modifier.padding(horizontal = 16.dp)) { state.value = c.copy(videoPosts = it) }
            Hint(tr("a_video_stories"))
            ChipRow(who, c.videoStories, Modifier.padding(horizontal = 16.dp)) { state.value = c.copy(videoStories = it) }
            SectionHeader(tr("a_cloudinary"))
            Hint(tr("a_cloudinary_hint"))
            ConfigField("cloud name", c.cloudName, onValue = edit { copy(cloudName = it) })
            ConfigField("upload preset", c.cloudPreset, onValue = edit { copy(cloudPreset = it) })
            SectionHeader(tr("a_pay"))
            ConfigField(tr("a_pay_iqd"), c.payIqd, onValue = edit { copy(payIqd = it) })
            ConfigField(tr("a_pay_iqd_acc"), c.payIqdAccount, onValue = edit { copy(payIqdAccount = it) })
            ConfigField(tr("a_pay_usdt"), c.payUsdt, onValue = edit { copy(payUsdt = it) })
            ConfigField(tr("a_pay_usdt_net"), c.payUsdtNetwork, onValue = edit { copy(payUsdtNetwork = it) })
            ConfigField(tr("a_pay_usdt_acc"), c.payUsdtAccount, onValue = edit { copy(payUsdtAccount = it) })
            SectionHeader(tr("a_trust"))
            Hint(tr("a_trust_hint"))
            ConfigField(tr("a_trust_count"), "${c.trustMinCount}", true, edit { copy(trustMinCount = int(it)) })
            ConfigField(tr("a_trust_avg"), "${c.trustMinAvg}", true, edit { copy(trustMinAvg = it.toDoubleOrNull() ?: 0.0) })
            ConfigField(tr("a_trust_high"), "${c.trustMinHighPct}", true, edit { copy(trustMinHighPct = int(it)) })
            ConfigField(tr("a_trust_days"), "${c.trustMinDays}", true, edit { copy(trustMinDays = int(it)) })
            ConfigField(tr("a_rate_days"), "${c.rateMinDays}", true, edit { copy(rateMinDays = int(it)) })
            SectionHeader(tr("a_maint"))
            Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(tr("a_maint_on"), Modifier.weight(1f))
                Switch(c.maintenance, { state.value = c.copy(maintenance = it) })
            }
            Hint(tr("a_maint_hint"))
            ConfigField(tr("a_maint_ar"), c.maintenanceAr, onValue = edit { copy(maintenanceAr = it) })
            ConfigField(tr("a_maint_en"), c.maintenanceEn, onValue = edit { copy(maintenanceEn = it) })
            ConfigField(tr("a_min_version"), "${c.minVersion}", true, edit { copy(minVersion = int(it)) })
            Hint(tr("a_min_version_hint"))
            ConfigField(tr("a_update_url"), c.updateUrl, onValue = edit { copy(updateUrl = it) })
        }
    }
}

/** The feed topics: add, edit, hide, reorder and delete, then save them into the config. */
@Composable
fun AdminTopicsScreen() {
    val config = remember { mutableStateOf(Repo.config.value.let { it.copy(topics = it.topics.sortedWith(ConfigFromComparator())) }) }
    val editing = remember { mutableStateOf<Topic?>(null) }
    val deleting = remember { mutableStateOf<Topic?>(null) }
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    val topics = config.value.topics
    Column(Modifier.fillMaxSize()) {
        TopBar(tr("a_topics"), onBack = { Nav.back() }) {
            TextButton({ saveConfigPage(scope, ctx) { saveTopicsConfig(config) } }) { Text(tr("save")) }
        }
        LazyColumn(contentPadding = listPadding, verticalArrangement = listGap) {
            items(topics.size, AdminTopicsItemKey({ _, t -> t.id }, topics), AdminTopicsItemContentType(topics)) {
                AdminTopicItem(topics, editing, config, deleting).Content(this, it)
            }
            item { OutlinedButton({ setEditing(editing, Topic()) }, content = AdminLabels.getAddTopicButtonContent()) }
        }
    }
    editing.value?.let { t -> TopicDialog(t, { setEditing(editing, null) }) { n ->
        setTopics(config, if (t.id.isBlank()) topics + n.copy(id = newId().take(8).lowercase(), order = topics.size)
            else topics.map { if (it.id == t.id) n else it })
        setEditing(editing, null)
    } }
    deleting.value?.let { t ->
        AlertDialog(
            onDismissRequest = { setDeleting(deleting, null) },
            title = { Text("${t.emoji} ${t.name()}") },
            confirmButton = {
                TextButton({ setTopics(config, (topics - t).mapIndexed { i, x -> x.copy(order = i) }); setDeleting(deleting, null) },
                    content = AdminLabels.getOkLabel())
            },
            dismissButton = { TextButton({ setDeleting(deleting, null) }, content = AdminLabels.getTopicDialogCancelLabel()) },
        )
    }
}

@Composable
private fun TopicDialog(t: Topic, onDismiss: () -> Unit, onDone: (Topic) -> Unit) {
    val emoji = remember { mutableStateOf(t.emoji) }
    val ar = remember { mutableStateOf(t.nameAr) }
    val en = remember { mutableStateOf(t.nameEn) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = AdminLabels.getAddTopicTitle(),
        text = {
            Column {
                for ((key, s) in listOf("emoji" to emoji, "name_ar" to ar, "name_en" to en))
                    OutlinedTextField(s.value, { s.value = it }, label = { Text(tr(key)) }, singleLine = true)
            }
        },
        confirmButton = {
            TextButton({ onDone(t.copy(emoji = emoji.value.trim(), nameAr = ar.value.trim(), nameEn = en.value.trim())) },
                enabled = ar.value.isNotBlank() || en.value.isNotBlank(), content = AdminLabels.getTopicDialogOkLabel())
        },
        dismissButton = { TextButton(onDismiss, content = AdminLabels.getTopicDialogCancelLabel()) },
    )
}

@Composable
fun AdminReportsScreen() {
    val items = produceState(emptyList<Report>()) { reports().collect(ReportsCollector<Unit>(this)) }.value
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    AdminPage(tr("a_reports")) {
        if (items.isEmpty()) EmptyState(Icons.Filled.Flag, tr("no_reports"))
        LazyColumn(contentPadding = listPadding, verticalArrangement = listGap) {
            items(items.size, { items[it].id }, ReportItemDefaultKey) { ItemContentLambda(items, scope, ctx)(this, it) }
        }
    }
}

/** Members, newest first, searchable by name or @username; each row's menu holds the staff actions. */
@Composable
fun AdminMembersScreen() {
    val all = produceState(emptyList<Profile>()) { allMembers().collect(AdminMembersCollector<Unit>(this)) }.value
    val query = remember { mutableStateOf("") }
    val managing = remember { mutableStateOf<Profile?>(null) }
    val staffEdit = remember { mutableStateOf<Profile?>(null) }
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    val q = query.value.trim().removePrefix("@").lowercase()
    val items = if (q.isEmpty()) all else all.filter { q in it.name.lowercase() || q in it.handle.lowercase() }
    AdminPage(tr("a_members")) {
        OutlinedTextField(query.value, { query.value = it }, Modifier.fillMaxWidth().padding(horizontal = 12.dp),
            label = AdminLabels.getSearchLabel(), leadingIcon = AdminLabels.getSearchIcon(), singleLine = true)
        LazyColumn(contentPadding = listPadding, verticalArrangement = listGap) {
            items(items.size, { items[it].uid }, AdminMembersContentType({ null }, items)) {
                AdminMembersItemContent(items, scope, ctx, Repo.isOwner(), managing, staffEdit)(this, it)
            }
        }
    }
    managing.value?.let { p -> ManageAccountSheet(p) { managing.value = null } }
    staffEdit.value?.let { StaffEditDialog(it) { staffEdit.value = null } }
}

internal fun AdminMembersCardContent(
    p: Profile, scope: CoroutineScope, ctx: Context, isOwner: Boolean,
    managing: MutableState<Profile?>, staffEdit: MutableState<Profile?>,
): @Composable ColumnScope.() -> Unit = {
    val menu = remember { mutableStateOf(false) }
    Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
        Avatar(p.display(), p.avatar, 40.dp, Modifier.clickable { Nav.go(Route.Profile(p.uid)) })
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(p.display(), fontWeight = FontWeight.Bold, maxLines = 1)
            val tags = listOfNotNull(p.handle.takeIf { it.isNotBlank() }?.let { "@$it" }, tr("admin_badge").takeIf { p.role == "admin" },
                tr("verified_badge").takeIf { p.verifiedNow() }, tr("banned_badge").takeIf { p.bannedNow() }, tr("muted").takeIf { p.mutedNow() })
            Text(tags.joinToString(" · "), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.outline)
        }
        Box {
            IconButton({ menu.value = true }, content = AdminLabels.getMoreIcon())
            DropdownMenu(menu.value, { menu.value = false }) { AdminMembersDropdownContent(p, scope, ctx, isOwner, menu, managing, staffEdit) }
        }
    }
}

// The member menu's items: manage the account, verification, the member's posts, role and perms.
internal val manageText = AdminLabels.getManageAccountText()
internal val manageIcon = AdminLabels.getGavelIcon()
internal val verifyIcon = AdminLabels.getVerifiedIcon()
internal val usersText = AdminLabels.getDeleteUserPostsText()
internal val usersIcon = AdminLabels.getDeleteSweepIcon()
internal val staffText = AdminLabels.getRolePermissionsText()
internal val staffIcon = AdminLabels.getAdminPanelIcon()

@Composable
internal fun verifyLabel(m: Profile) = Text(tr(if (m.verifiedNow()) "revoke_verify" else "grant_verify"))

internal fun onManageClick(m: Profile, menu: MutableState<Boolean>, managing: MutableState<Profile?>): () -> Unit =
    { menu.value = false; managing.value = m }

internal fun onStaffEditClick(m: Profile, menu: MutableState<Boolean>, staffEdit: MutableState<Profile?>): () -> Unit =
    { menu.value = false; staffEdit.value = m }

internal fun onVerifyClick(scope: CoroutineScope, menu: MutableState<Boolean>, m: Profile, ctx: Context): () -> Unit = {
    menu.value = false
    if (m.verifiedNow()) modAction(scope, ctx, "revoke_verify", m.uid) { revokeUserVerif(m) }
    else modAction(scope, ctx, "grant_verify", m.uid, "30") { extendVerifFirst(m, 30) }
}

internal fun onUsersClick(scope: CoroutineScope, menu: MutableState<Boolean>, m: Profile, ctx: Context): () -> Unit = {
    menu.value = false
    modAction(scope, ctx, "delete_user_posts", m.uid) { Repo.deleteUserPosts(m.uid) }
}

/** Runs a staff action on an account; on success it is logged and "done" shows, else the reason. */
private fun modAction(scope: CoroutineScope, ctx: Context, action: String, target: String, detail: String = "",
                      then: () -> Unit = {}, block: suspend () -> Unit) {
    scope.launch {
        runCatching { block() }
            .onSuccess { Repo.modLog(action, target, detail); toast(ctx, tr("done")); then() }
            .onFailure { toast(ctx, errMsg(it)) }
    }
}

/** The staff sheet for one account: ban, mute, scam flag, verification days and wiping, as the perms allow. */
@Composable
internal fun ManageAccountSheet(p: Profile, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    val reason = remember { mutableStateOf("") }
    val days = remember { mutableStateOf("") }
    val wipe = remember { mutableStateOf(false) }
    fun act(action: String, detail: String = "", block: suspend () -> Unit) = modAction(scope, ctx, action, p.uid, detail, onDismiss, block)
    @Composable fun ActionRow(vararg actions: Pair<String, () -> Unit>) = FlowRow {
        for ((label, click) in actions) TextButton(click) { Text(label) }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(p.display()) },
        confirmButton = { TextButton(onDismiss) { Text(tr("cancel")) } },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                if (Repo.can("users")) {
                    if (p.bannedNow()) ActionRow(tr("unban") to { act("unban") { unbanUserAction(p) } })
                    else {
                        Text(tr("ban_explain"), style = MaterialTheme.typography.bodySmall)
                        OutlinedTextField(reason.value, { reason.value = it }, label = { Text(tr("ban_reason")) })
                        ActionRow(*listOf(1, 7, 30).map { d -> tr("ban_days").format(d) to { act("ban", reason.value) { banUserWithReason(p, d, reason) } } }.toTypedArray(),
                            tr("ban_forever") to { act("ban", reason.value) { banUserNoDuration(p, reason) } })
                    }
                    if (p.mutedNow()) ActionRow(tr("unmute_user") to { act("unmute_user") { muteUserOption0(p) } })
                    else ActionRow(tr("mute_1d") to { act("mute_1d") { muteUserOption1(p) } }, tr("mute_7d") to { act("mute_7d") { muteUserOption7(p) } })
                    val scam = if (p.scamConfirmed) "unmark_scam" else "mark_scam"
                    ActionRow(tr(scam) to { act(scam) { toggleScamConfirmed(p) } })
                }
                if (Repo.can("verify")) {
                    SectionHeader(tr("verif_days_pick"))
                    Text(tr("verif_days_hint"), style = MaterialTheme.typography.bodySmall)
                    ActionRow(tr("extend_30") to { act("extend_verify", "30") { extendVerifFirst(p, 30) } },
                        tr("extend_90") to { act("extend_verify", "90") { extendVerifFirst(p, 90) } })
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        OutlinedTextField(days.value, { days.value = it.filter(Char::isDigit) }, Modifier.weight(1f), label = { Text(tr("custom_days")) },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
                        TextButton({ act("extend_verify", days.value) { extendVerifFirst(p, days.value.toInt()) } }, enabled = days.value.isNotEmpty()) { Text(tr("ok")) }
                    }
                    if (p.verifiedNow()) ActionRow(tr("revoke_verify") to { act("revoke_verify") { revokeUserVerif(p) } })
                }
                if (Repo.can("users")) {
                    if (!wipe.value) ActionRow(tr("wipe_account") to { wipe.value = true })
                    else {
                        Text(tr("wipe_explain"), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
                        ActionRow(tr("wipe_confirm") to { act("wipe_account") { wipeUserAccount(p) } })
                    }
                }
            }
        },
    )
}

@Composable
fun ModLogScreen() {
    val items = produceState(emptyList<ModLogItem>()) { modLogFlow().collect(ModLogItemsCollector<Unit>(this)) }.value
    AdminPage(t2("سجل الإشراف", "Moderation log")) {
        LazyColumn(contentPadding = listPadding, verticalArrangement = listGap) {
            items(items.size, ModLogItemKey({ it.id }, items), ModLogItemContentType(ModLogItemNoKey, items)) { ModLogItemContent(items)(this, it) }
        }
    }
}

/** The words for a moderation-log action; codes that are string keys read as those. */
internal fun actionLabel(action: String): String = when (action) {
    "dismiss_report" -> t2("تجاهل بلاغ", "Dismissed a report")
    "restore_post" -> t2("إظهار منشور", "Restored a post")
    "approve_verify" -> t2("قبول توثيق", "Approved a verification")
    "reject_verify" -> t2("رفض توثيق", "Rejected a verification")
    "extend_verify" -> t2("تمديد التوثيق", "Extended verification")
    "delete_post" -> t2("حذف منشور", "Deleted a post")
    "delete_comment" -> t2("حذف تعليق", "Deleted a comment")
    "delete_story" -> t2("حذف قصة", "Deleted a story")
    "set_role" -> t2("تغيير الرتبة والصلاحيات", "Changed role & permissions")
    "broadcast" -> tr("bc_title")
    "pin_post" -> tr("pin")
    "unpin_post" -> tr("unpin")
    else -> tr(action)
}
