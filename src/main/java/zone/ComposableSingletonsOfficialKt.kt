/*
 * Builds the owner's side of the official account: a card that leads into the studio, the studio
 * screen, a staff list with a role editor, and a dialog for searching members. Fixed labels and
 * icons are kept as composable lambdas in one object and reached through the alias O, so each
 * screen passes the same shared instance into a slot. StudioScreen reads the account config and
 * the scheduled posts, keeps its form fields in remembered state, and sends every write through a
 * local helper that runs it in a coroutine and shows a toast for success or failure. StaffScreen
 * opens StaffEditDialog by setting an editing profile, either from a tapped card or from a user
 * picked in UserPicker. Clearing that profile closes the dialog.
 */
package zone

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

// Composable lambdas used by the official account screens, each held as a single shared instance.
object ComposableSingletonsOfficialKt {
    /**
     * Lambdas typed RowScope fit the content slot of Button and TextButton. Plain () lambdas fit
     * label, icon and title slots, so the receiver type decides where each one can be passed.
     */
    internal val okLabel: @Composable RowScope.() -> Unit = { Text(tr("ok")) }
    internal val awardFromHassaLabel: @Composable () -> Unit = { Text(t2("وسام من إدارة Nivora", "An award from the Nivora team")) }
    /**
     * This is typed ColumnScope because it is passed as OutlinedCard's content in StudioCard. It
     * is the whole body of that card.
     */
    internal val officialAccountCard: @Composable ColumnScope.() -> Unit = {
        Box(
            Modifier.fillMaxWidth().background(animatedBrush(OWNER_NAME[1], 600f)).padding(16.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                OfficialSeal(30.dp)
                Spacer(Modifier.width(12.dp))
                // weight(1f) gives the two texts the width left over, which keeps the chevron
                // pinned to the end of the row.
                Column(Modifier.weight(1f)) {
                    Text(
                        t2("استوديو الحساب الرسمي", "Official account studio"),
                        color = Color(0xFF3A2500), fontSize = 17.sp, fontWeight = FontWeight.ExtraBold
                    )
                    Text(
                        t2("بانر، تثبيت، مواسم، جدولة، أوسمة، مشرفين…", "Banner, pin, seasons, scheduling, awards, staff…"),
                        color = Color(0xFF5A4000), fontSize = 12.sp
                    )
                }
                Icon(Icons.Filled.ChevronRight, null, tint = Color(0xFF3A2500))
            }
        }
    }
    internal val customizeLabel: @Composable RowScope.() -> Unit = { Text(t2("✨ تخصيص شكل حسابك (الاسم، الشارة، الإطار، العلامة)", "✨ Customize your look (name, badge, frame, tag)")) }
    internal val bannerTextLabel: @Composable () -> Unit = { Text(t2("نص البانر", "Banner text")) }
    internal val publishLabel: @Composable RowScope.() -> Unit = { Text(t2("نشر البانر", "Publish")) }
    internal val stopLabel: @Composable RowScope.() -> Unit = { Text(t2("إيقاف", "Stop")) }
    internal val viewPostLabel: @Composable RowScope.() -> Unit = { Text(tr("view_post")) }
    internal val unpinLabel: @Composable RowScope.() -> Unit = { Text(t2("إلغاء التثبيت", "Unpin"), color = MaterialTheme.colorScheme.error) }
    internal val noneLabel: @Composable () -> Unit = { Text(t2("بدون", "None")) }
    internal val postTextLabel: @Composable () -> Unit = { Text(t2("نص المنشور", "Post text")) }
    internal val scheduleLabel: @Composable RowScope.() -> Unit = { Text(t2("جدولة", "Schedule")) }
    internal val deleteIcon: @Composable () -> Unit = { Icon(Icons.Filled.Delete, tr("delete")) }
    internal val cancelLabel1: @Composable RowScope.() -> Unit = { Text(tr("cancel")) }
    internal val emptyContent1: @Composable () -> Unit = {}
    /**
     * Unlike the slot lambdas, this one is called directly in StudioScreen as a caption above the
     * pin-hours chips.
     */
    internal val pinToTopLabel: @Composable () -> Unit = { Text("📌 " + t2("تثبيت بأعلى الرئيسية للكل", "Pin to top for everyone")) }
    /**
     * Unlike searchIcon and editIcon, this icon has a content description, because it is the only
     * content of the top-bar add button.
     */
    internal val addModeratorIcon: @Composable () -> Unit = { Icon(Icons.Filled.PersonAdd, t2("إضافة مشرف", "Add")) }
    internal val addModeratorLabel: @Composable RowScope.() -> Unit = { Text(t2("إضافة مشرف", "Add moderator")) }
    internal val saveLabel: @Composable RowScope.() -> Unit = { Text(tr("save")) }
    internal val removeLabel: @Composable RowScope.() -> Unit = { Text(t2("إزالة من الطاقم", "Remove"), color = MaterialTheme.colorScheme.error) }
    internal val cancelLabel2: @Composable RowScope.() -> Unit = { Text(tr("cancel")) }
    internal val emptyContent2: @Composable () -> Unit = {}
    internal val cancelLabel3: @Composable RowScope.() -> Unit = { Text(tr("cancel")) }
    internal val nameOrUsernameLabel: @Composable () -> Unit = { Text(t2("الاسم أو @اليوزر", "Name or @username")) }
    internal val searchIcon: @Composable () -> Unit = { Icon(Icons.Filled.Search, null) }
    internal val allLabel: @Composable () -> Unit = { Text(t2("الكل", "All")) }
    internal val titleLabel: @Composable () -> Unit = { Text(t2("اسم الوسام", "Title")) }
    internal val saveLabel2: @Composable RowScope.() -> Unit = { Text(tr("save")) }
    internal val deleteLabel: @Composable RowScope.() -> Unit = { Text(tr("delete"), color = MaterialTheme.colorScheme.error) }
    internal val cancelLabel4: @Composable RowScope.() -> Unit = { Text(tr("cancel")) }
    internal val newIcon: @Composable () -> Unit = { Icon(Icons.Filled.Add, t2("وسام جديد", "New")) }
    internal val newAwardLabel: @Composable RowScope.() -> Unit = { Text(t2("وسام جديد", "New award")) }
    internal val giveLabel: @Composable RowScope.() -> Unit = { Text(t2("منح", "Give")) }
    internal val editIcon: @Composable () -> Unit = { Icon(Icons.Filled.Edit, null) }
    internal val openSettingsLabel: @Composable RowScope.() -> Unit = { Text(t2("فتح الإعدادات", "Open settings")) }
    internal val laterLabel: @Composable RowScope.() -> Unit = { Text(t2("بعدين", "Later")) }
    internal val chatEmojiText: @Composable () -> Unit = { Text("💬", fontSize = 30.sp) }
    internal val oneStepText: @Composable () -> Unit = {
        Text(
            t2("خطوة وحدة حتى تشتغل فقاعات المحادثة", "One step so chat bubbles work")
        )
    }
    internal val xiaomiText: @Composable () -> Unit = {
        Text(
            t2(
                "جهازك شاومي، والنظام يمنع فتح المحادثة من الفقاعة إذا التطبيق بالخلفية (تطلع شاشة سوده).\n\nاضغط «فتح الإعدادات» وبـ «أذونات أخرى» فعّل:\n• عرض النوافذ المنبثقة أثناء التشغيل في الخلفية\n• عرض النوافذ المنبثقة",
                "Your phone is Xiaomi, which blocks opening a chat from a bubble while the app is in the background (black screen).\n\nTap \"Open settings\" and under \"Other permissions\" allow:\n• Display pop-up windows while running in the background\n• Display pop-up windows"
            )
        )
    }
}

/**
 * A short private alias, so call sites in this file can pass O.someLabel as a slot.
 */
private val O = ComposableSingletonsOfficialKt

/** The owner's way into the studio; AdminHomeScreen shows it to the owner. */
@Composable
fun StudioCard() {
    // The first argument is the card's onClick. Tapping anywhere on the card navigates to the
    // studio route.
    OutlinedCard({ Nav.go(Route.Studio) }, Modifier.fillMaxWidth(), content = O.officialAccountCard)
}

/** The official account's studio: its look, banner, pinned post, scheduled posts and season, and its staff, awards and stats pages. */
@Composable
fun StudioScreen() {
    val cfg = Official.cfg.collectAsState().value
    // The flow is created once inside remember. Without it, each recomposition would build a new
    // flow, and collectAsState would restart with emptyList().
    val scheduled = remember { Official.scheduledFlow() }.collectAsState(emptyList()).value
    val topics = Repo.config.collectAsState().value.topics
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    // Banner, emoji and colour are seeded from cfg only on first composition. Later config updates
    // do not overwrite what the owner is typing.
    val banner = remember { mutableStateOf(cfg.bannerText) }
    val emoji = remember { mutableStateOf(cfg.bannerEmoji) }
    val color = remember { mutableStateOf(cfg.bannerColor) }
    val hours = remember { mutableIntStateOf(24) }
    val post = remember { mutableStateOf("") }
    val topic = remember { mutableStateOf("general") }
    val inHours = remember { mutableIntStateOf(1) }
    // Zero means no pin, which matches the "None" chip. Other values come from the 6, 24 and 48
    // chips.
    val pinHours = remember { mutableIntStateOf(0) }
    val seasonDays = remember { mutableIntStateOf(7) }
    // This is the single path for all writes on this screen. It launches in the composition's
    // scope, turns a thrown exception into a toast of errMsg, and shows a toast of "done" only
    // when the block finishes without throwing.
    fun studio(block: suspend () -> Unit) {
        scope.launch { runCatching { block() }.onSuccess { toast(ctx, tr("done")) }.onFailure { toast(ctx, errMsg(it)) } }
    }
    // FlowRow wraps the chips onto new lines when they run past the width, with 6dp between chips.
    @Composable fun Chips(content: @Composable () -> Unit) = FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { content() }
    // Runs once when the screen enters composition. Any failure from claimAction is swallowed by
    // runCatching, with no toast.
    LaunchedEffect(Unit) { runCatching { claimAction() } }
    Column(Modifier.fillMaxSize()) {
        TopBar(t2("استوديو الحساب الرسمي", "Official account studio"), onBack = { Nav.back() })
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton({ Nav.go(Route.VerifiedStyle) }, Modifier.fillMaxWidth(), content = O.customizeLabel)
            // Builds one full-width navigation button per label and route pair: staff, awards and
            // stats.
            for ((label, route) in listOf(t2("الطاقم", "Staff") to Route.Staff, t2("الأوسمة", "Awards") to Route.Awards,
                    t2("إحصائيات الحساب الرسمي", "Official account stats") to Route.OfficialStats))
                OutlinedButton({ Nav.go(route) }, Modifier.fillMaxWidth()) { Text(label) }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(t2("الحسابات الجديدة تتابع الحساب الرسمي", "New accounts follow the official account"), Modifier.weight(1f))
                // The switch shows cfg.autoFollow and has no local state. It flips only after the
                // action updates the config flow.
                Switch(cfg.autoFollow, { on -> studio { setAutoFollowAction(on) } })
            }
            SectionHeader(t2("البانر", "Banner"))
            OutlinedTextField(banner.value, { banner.value = it }, Modifier.fillMaxWidth(), label = O.bannerTextLabel)
            OutlinedTextField(emoji.value, { emoji.value = it }, Modifier.fillMaxWidth(), label = { Text(tr("emoji")) }, singleLine = true)
            // The swatch row scrolls sideways. A swatch is marked selected when its id equals
            // color.value, and tapping it stores that id.
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) { GRADIENTS.forEach { s -> SwatchDot(s, s.id == color.value, 30.dp) { color.value = s.id } } }
            // Chip keys are the numbers as strings, and the selection is compared as a string.
            // Tapping "72" parses it back, so hours becomes 72.
            ChipRow(listOf(6, 24, 72, 168).map { "$it" to t2("$it س", "${it}h") }, "${hours.intValue}") { hours.intValue = it.toInt() }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The state holders themselves are passed, not their values. Publishing is
                // disabled while the banner text is blank.
                Button({ studio { setBannerAction(banner, emoji, color, hours) } }, enabled = banner.value.isNotBlank(), content = O.publishLabel)
                // Stop is offered only while cfg reports the banner as active.
                if (cfg.bannerActive()) OutlinedButton({ studio { clearBannerAction() } }, content = O.stopLabel)
            }
            // This row exists only while a pin is active. "View" opens cfg.pinPostId, and "Unpin"
            // goes through the same studio helper.
            if (cfg.pinActive()) Row(verticalAlignment = Alignment.CenterVertically) {
                Text("📌 " + tr("pinned"), Modifier.weight(1f))
                TextButton({ Nav.go(Route.PostDetail(cfg.pinPostId)) }, content = O.viewPostLabel)
                TextButton({ studio { unpinAction() } }, content = O.unpinLabel)
            }
            SectionHeader(t2("جدولة منشور", "Schedule a post"))
            OutlinedTextField(post.value, { post.value = it }, Modifier.fillMaxWidth(), label = O.postTextLabel, minLines = 3)
            ChipRow(topics.map { it.id to "${it.emoji} ${it.name()}" }, topic.value) { topic.value = it }
            ChipRow(listOf(1, 3, 6, 12, 24, 48).map { "$it" to t2("بعد $it س", "in ${it}h") }, "${inHours.intValue}") { inHours.intValue = it.toInt() }
            O.pinToTopLabel()
            Chips {
                FilterChip(pinHours.intValue == 0, { pinHours.intValue = 0 }, label = O.noneLabel)
                for (h in listOf(6, 24, 48)) FilterChip(pinHours.intValue == h, { pinHours.intValue = h }, label = { Text(t2("$h س", "${h}h")) })
            }
            Button({
                // The text is read before launching. post.value is cleared inside the block after
                // schedule returns, so a failed schedule keeps the draft.
                val text = post.value
                // The due time is now plus inHours times 3,600,000 ms. For example, choosing 6
                // gives 21,600,000 ms from now. The L suffix keeps the product in Long.
                studio { Official.schedule(text, topic.value, System.currentTimeMillis() + inHours.intValue * 3_600_000L, pinHours.intValue); post.value = "" }
            }, enabled = post.value.isNotBlank(), content = O.scheduleLabel)
            // Each scheduled post gets a card showing up to two lines of text and its due time,
            // with a delete button keyed by the post's id.
            for (s in scheduled) OutlinedCard(Modifier.fillMaxWidth()) {
                Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(s.text, maxLines = 2)
                        // Locale.US fixes the digits and pattern regardless of the device
                        // language. The time is shown in the device's default time zone.
                        Text(SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(Date(s.at)), style = MaterialTheme.typography.labelSmall)
                    }
                    IconButton({ studio { Official.deleteScheduled(s.id) } }, content = O.deleteIcon)
                }
            }
            SectionHeader(t2("الموسم", "Season"))
            ChipRow(listOf(3, 7, 14, 30).map { "$it" to t2("$it يوم", "$it days") }, "${seasonDays.intValue}") { seasonDays.intValue = it.toInt() }
            Chips {
                // "None" is selected whenever no season is active. Tapping it clears the season
                // through the helper.
                FilterChip(!cfg.seasonActive(), { studio { clearSeasonAction() } }, label = O.noneLabel)
                // A season chip is selected only when a season is active and it matches
                // cfg.season. Tapping passes the seasonDays holder along with the name.
                for (s in SEASONS) FilterChip(cfg.seasonActive() && cfg.season == s, { studio { setSeasonAction(s, seasonDays) } }, label = { Text(s) })
            }
        }
    }
}

/**
 * Pairs each perm id stored in a profile's perms with the translation key for its label. The order
 * of this list is the order used in the subtitles and the checkboxes.
 */
private val STAFF_PERMS = listOf("reports" to "a_reports", "verify" to "a_verifs", "users" to "a_members")

/**
 * Any role other than "admin", including "user", is shown as the moderator text.
 */
private fun roleName(role: String) = if (role == "admin") tr("role_admin") else t2("مشرف", "Moderator")

/** The staff: moderators with their perms and admins; the owner adds, edits and removes them. */
@Composable
fun StaffScreen() {
    val staff = remember { staffFlow() }.collectAsState(emptyList()).value
    // A non-null value opens StaffEditDialog for that profile. The dialog's dismiss sets it back
    // to null.
    val editing = remember { mutableStateOf<Profile?>(null) }
    val adding = remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize()) {
        TopBar(t2("الطاقم", "Staff"), onBack = { Nav.back() }) { IconButton({ adding.value = true }, content = O.addModeratorIcon) }
        LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keying by uid keeps each row's identity stable when the staff list changes order.
            items(staff, key = { it.uid }) { p ->
                OutlinedCard({ editing.value = p }, Modifier.fillMaxWidth()) {
                    Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
                        Avatar(p.display(), p.avatar, 40.dp)
                        Spacer(Modifier.width(10.dp))
                        Column {
                            Text(p.display(), fontWeight = FontWeight.Bold)
                            // The subtitle is the role name followed by labels for the held perms,
                            // listed only for role "mod". For example, a mod with perms reports
                            // and users shows three parts joined by " · ". An admin shows only the
                            // role.
                            Text((listOf(roleName(p.role)) + STAFF_PERMS.filter { it.first in p.perms && p.role == "mod" }.map { tr(it.second) }).joinToString(" · "),
                                style = MaterialTheme.typography.labelSmall)
                        }
                    }
                }
            }
            // A second add button at the end of the list does the same as the top-bar icon.
            item { Button({ adding.value = true }, content = O.addModeratorLabel) }
        }
    }
    // Each found row gets a button that closes the picker and hands the profile to the editor.
    // StaffEditDialog then starts a non-admin as "mod".
    if (adding.value) UserPicker({ adding.value = false }) { p ->
        TextButton({ adding.value = false; editing.value = p }, content = O.addModeratorLabel)
    }
    editing.value?.let { StaffEditDialog(it) { editing.value = null } }
}

/** Role and perms of one member; AdminMembersScreen's "Role & permissions" opens it too. */
@Composable
fun StaffEditDialog(p: Profile, onDismiss: () -> Unit) {
    // Only a stored "admin" starts as admin. Every other role, including "user", starts the editor
    // as "mod".
    val role = remember { mutableStateOf(if (p.role == "admin") "admin" else "mod") }
    // The perms are copied into a snapshot list, so toggling them recomposes the dialog and does
    // not alter p.perms.
    val perms = remember { mutableStateListOf(*p.perms.toTypedArray()) }
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    // setRole runs before modLog, so if setRole throws no log entry is written. The log detail is
    // the role followed by the perms, for example "mod reports verify". The dialog closes only on
    // success.
    fun save(r: String, ps: List<String>) {
        scope.launch {
            runCatching { Repo.setRole(p.uid, r, ps); Repo.modLog("set_role", p.uid, (listOf(r) + ps).joinToString(" ")) }
                .onSuccess { toast(ctx, tr("done")); onDismiss() }.onFailure { toast(ctx, errMsg(it)) }
        }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(p.display()) },
        text = {
            Column {
                ChipRow(listOf("mod" to roleName("mod"), "admin" to roleName("admin")), role.value) { role.value = it }
                // Perm toggles appear only for the mod role. An admin is saved with no perms.
                if (role.value == "mod") for ((perm, label) in STAFF_PERMS) Row(
                    Modifier.fillMaxWidth().toggleable(perm in perms) { on -> if (on) perms.add(perm) else perms.remove(perm) },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Checkbox(perm in perms, null)
                    Text(tr(label))
                }
            }
        },
        confirmButton = { TextButton({ save(role.value, if (role.value == "mod") perms.toList() else emptyList()) }, content = O.saveLabel) },
        dismissButton = {
            Row {
                // Removal is offered only when the stored role is mod or admin. It saves role
                // "user" with no perms.
                if (p.role == "mod" || p.role == "admin") TextButton({ save("user", emptyList()) }, content = O.removeLabel)
                TextButton(onDismiss, content = O.cancelLabel2)
            }
        },
    )
}

/** Finds members by name or @username; [action] is the button on each found row. */
@Composable
internal fun UserPicker(onDismiss: () -> Unit, action: @Composable (Profile) -> Unit) {
    val all = remember { allMembers() }.collectAsState(emptyList()).value
    val query = remember { mutableStateOf("") }
    // The query is normalised before matching: "  @Sam " becomes "sam".
    val q = query.value.trim().removePrefix("@").lowercase()
    // An empty query shows nothing rather than every member. Otherwise the match is a
    // case-insensitive substring of name or handle, capped at the first 30 results.
    val found = if (q.isEmpty()) emptyList() else all.filter { q in it.name.lowercase() || q in it.handle.lowercase() }.take(30)
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = { TextButton(onDismiss, content = O.cancelLabel3) },
        text = {
            Column {
                OutlinedTextField(query.value, { query.value = it }, label = O.nameOrUsernameLabel, leadingIcon = O.searchIcon, singleLine = true)
                // The max height caps the result list, so long results scroll inside the dialog
                // instead of growing it.
                LazyColumn(Modifier.heightIn(max = 360.dp)) {
                    items(found, key = { it.uid }) { p ->
                        Row(Modifier.padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                            Avatar(p.display(), p.avatar, 32.dp)
                            Spacer(Modifier.width(8.dp))
                            Text(p.display(), Modifier.weight(1f), maxLines = 1)
                            // Renders the caller's control for this profile at the end of the row.
                            action(p)
                        }
                    }
                }
            }
        },
    )
}
