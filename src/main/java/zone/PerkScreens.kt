/*
 * Screens and dialogs around perks: rating the other party of a finished trade, recording whom a
 * trade was done with, styling a verified account and requesting paid verification. Each reads
 * Repo flows through collectAsState or produceState and keeps its edits in remembered state.
 * Writes run in a coroutine from rememberCoroutineScope, and a busy flag disables the button while
 * one is running. TradeRateButton opens RateDialog, and TradeDoneSheet builds one row per chat
 * that, when picked, records the deal through TradeDoneClick and closes the sheet on success.
 */
package zone

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private val P = ComposableSingletonsPerks

/**
 * Formats epoch milliseconds with the default locale's default date style. It is used for the
 * verifiedUntil stamps below.
 */
private fun day(t: Long): String = java.text.DateFormat.getDateInstance().format(java.util.Date(t))

/** Why submitRating refused ([Repo.NotEligible.why]), in words. */
fun rateBlockerText(why: String, cfg: AppConfig): String = tr("rb_$why").let { if (why == "age") it.format(cfg.rateMinDays) else it }

/** Stars and a comment for [profile]; Chat and the ratings page open it. */
@Composable
fun RateDialog(profile: Profile, onDismiss: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val cfg = Repo.config.collectAsState()
    // Starts at five stars. Tapping star i sets the count to i, so stars 1 through i draw filled
    // and the label switches to the key "st" plus i.
    val stars = remember { mutableIntStateOf(5) }
    val comment = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    AlertDialog(onDismissRequest = onDismiss, title = { Text(tr("rate_user") + " " + profile.display()) }, text = {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Row { for (i in 1..5) Icon(if (i <= stars.intValue) Icons.Filled.Star else Icons.Filled.StarBorder, "$i",
                Modifier.size(36.dp).clickable { stars.intValue = i }, tint = CROWN_GOLD) }
            Text(tr("st${stars.intValue}"), fontWeight = FontWeight.Bold)
            OutlinedTextField(comment.value, { comment.value = it }, Modifier.fillMaxWidth(), label = { Text(tr("rate_comment")) }, minLines = 2)
            Text(tr("rate_public_note"), style = MaterialTheme.typography.bodySmall)
        }
    }, confirmButton = {
        TextButton({ busy.value = true; scope.launch { sendRatingFromDialog(profile, ctx, onDismiss, stars, comment, cfg, busy) } },
            enabled = !busy.value, content = P.saveLabel)
    }, dismissButton = { TextButton(onDismiss, content = P.cancelLabel) })
}

/** A chat of mine picked in the trade-done sheet: the deal is recorded with that person. */
internal class TradeDoneClick(
    private val scope: CoroutineScope, private val post: Post, private val thread: Thread,
    private val ctx: Context, private val onDismiss: () -> Unit,
) : () -> Unit {
    /**
     * Runs the write in the sheet's scope. On success it toasts and closes the sheet. On failure
     * it toasts the error text and leaves the sheet open, so another chat can be picked.
     */
    override fun invoke() {
        scope.launch {
            runCatching { Repo.markTradeDone(post.id, thread.otherUid, thread.otherName) }
                .onSuccess { toast(ctx, tr("trade_marked")); onDismiss() }
                .onFailure { toast(ctx, errMsg(it)) }
        }
    }
}

/** Whom my trade post's deal was done with, among my chats. */
@Composable
fun TradeDoneSheet(post: Post, onDismiss: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // The threads start empty, so the no-chats text also shows until the first emission.
    val threads by produceState(emptyList<Thread>()) { myThreads().collect(TradeDoneThreadsCollector<Unit>(this)) }
    AlertDialog(onDismissRequest = onDismiss, title = P.tradePickWhoTitle, text = {
        if (threads.isEmpty()) Text(tr("trade_no_chats"))
        else LazyColumn(Modifier.heightIn(max = 360.dp)) { items(threads.size) { TradeDoneItem(threads, it, scope, post, ctx, onDismiss) } }
    }, confirmButton = P.emptyConfirmButton, dismissButton = { TextButton(onDismiss, content = P.closeLabel) })
}

/** On a trade done between two people, each one's way to rate the other. */
@Composable
fun TradeRateButton(post: Post) {
    val me = Repo.user.collectAsState().value?.uid
    val other = when (me) { null -> ""; post.uid -> post.tradeWith; post.tradeWith -> post.uid; else -> "" }
    val scope = rememberCoroutineScope()
    var rate by remember { mutableStateOf<Profile?>(null) }
    // This check comes after the remember calls, so the state is declared the same way on every
    // composition. The button shows only on done trades that name someone.
    if (post.tradeStatus != "done" || other.isBlank()) return
    // The profile is loaded on tap, and setting rate shows RateDialog. Dismissing the dialog sets
    // rate back to null, which removes it.
    TextButton({ scope.launch { rate = Repo.loadProfile(other) } }, content = P.rateTradeLabel)
    rate?.let { RateDialog(it) { rate = null } }
}

/**
 * Tapping the selected swatch clears the choice to an empty id, and tapping another selects it, so
 * at most one id is chosen.
 */
@Composable
private fun SwatchPick(list: List<Swatch>, sel: MutableState<String>) {
    Row(Modifier.horizontalScroll(rememberScrollState()).padding(vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        for (s in list) SwatchDot(s, sel.value == s.id) { sel.value = if (sel.value == s.id) "" else s.id }
    }
}

/** The verified account's look: name and badge colours, badge shape, emoji, frame, page colour, ghost mode; the owner's extras. */
@Composable
fun VerifiedStyleScreen() {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val p = Repo.myProfile.collectAsState().value
    val owner = Repo.isOwner()
    // Each edit is remembered under the profile uid. While the profile is still null, the fields
    // hold the fallback defaults. Once it loads, the new uid key re-creates them from the stored
    // values. Later emissions with the same uid leave unsaved edits untouched.
    @Composable fun <T> kept(v: T) = remember(p?.uid) { mutableStateOf(v) }
    val nameColor = kept(p?.nameColor ?: ""); val badgeColor = kept(p?.badgeColor ?: ""); val emoji = kept(p?.emojiStatus ?: "")
    val accent = kept(p?.accent ?: ""); val frame = kept(p?.avatarFrame ?: ""); val shape = kept(p?.badgeShape ?: "")
    val ghost = kept(p?.ghost ?: false); val nameFx = kept(p?.nameFx ?: ""); val roleTag = kept(p?.roleTag ?: "")
    val postGlow = kept(p?.postGlow ?: false)
    val busy = remember { mutableStateOf(false) }
    // Owners can always edit; others only while verifiedNow() holds. Otherwise the locked notice
    // replaces the editor and no save button is shown.
    val open = owner || p?.verifiedNow() == true
    Column(Modifier.fillMaxSize()) {
        TopBar(tr("vs_title"), Nav::back) {
            // Every edited holder goes to the save helper along with busy. The button sets busy
            // first, so it is disabled while the save runs.
            if (open) TextButton({ busy.value = true; scope.launch { saveVerifiedStyle(owner, nameColor, badgeColor, emoji, accent, frame, shape, ghost, nameFx, roleTag, postGlow, ctx, busy) } },
                enabled = !busy.value, content = P.saveLabel)
        }
        if (!open) {
            Surface(Modifier.fillMaxWidth().padding(16.dp), shape = MaterialTheme.shapes.medium, color = MaterialTheme.colorScheme.surfaceContainer,
                content = P.verifyLockedNotice)
            return@Column
        }
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // A preview copy of the stored profile with the picked name colour, badge colour,
            // emoji, frame, badge shape and name effect. Accent, ghost, role tag and post glow are
            // not applied to it.
            val look = p?.copy(nameColor = nameColor.value, badgeColor = badgeColor.value, emojiStatus = emoji.value, avatarFrame = frame.value,
                badgeShape = shape.value, nameFx = nameFx.value)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                FramedAvatar(look, look?.display() ?: "", look?.avatar ?: "", 64.dp)
                UserName(look, fontSize = 18.sp)
            }
            // p is smart-cast to non-null here, because the == true check passes only for a
            // non-null profile.
            if (p?.verifiedNow() == true) Text("${tr("vs_until")} ${day(p.verifiedUntil)}", style = MaterialTheme.typography.bodySmall)
            SectionHeader(tr("vs_name"))
            // Owners get extra swatches appended after the shared ones; the badge and frame
            // pickers follow the same pattern.
            SwatchPick(NAME_SWATCHES + if (owner) OWNER_NAME else emptyList(), nameColor)
            SectionHeader(tr("vs_badge"))
            SwatchPick(BADGE_SWATCHES + if (owner) OWNER_BADGE else emptyList(), badgeColor)
            SectionHeader(tr("vs_shape"))
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Owners get OWNER_SHAPES after the common shapes, minus its first entry. The
                // chosen shape is highlighted, and each option previews the badge in the currently
                // picked badge colour.
                for (s in VERIFIED_SHAPES + if (owner) OWNER_SHAPES.drop(1) else emptyList())
                    Surface(onClick = { shape.value = s }, shape = MaterialTheme.shapes.small,
                        color = if (shape.value == s) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surface) {
                        Row(Modifier.padding(6.dp)) { StyledBadge(26.dp, swatch(badgeColor.value, BADGE_SWATCHES), s) }
                    }
            }
            SectionHeader(tr("vs_emoji"))
            Row(Modifier.horizontalScroll(rememberScrollState())) {
                // Tapping the chosen emoji clears it. The chosen one is drawn at 30 sp, the rest
                // at 22 sp.
                for (e in STATUS_EMOJIS) Text(e, Modifier.clickable { emoji.value = if (emoji.value == e) "" else e }.padding(6.dp), fontSize = if (emoji.value == e) 30.sp else 22.sp)
            }
            SectionHeader(tr("vs_frame"))
            SwatchPick(FRAME_SWATCHES + if (owner) OWNER_FRAME else emptyList(), frame)
            SectionHeader(tr("vs_accent"))
            // The page colour reuses the name swatches, with no owner extras.
            SwatchPick(NAME_SWATCHES, accent)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(tr("vs_ghost"), fontWeight = FontWeight.Bold)
                    Text(tr("vs_ghost_hint"), style = MaterialTheme.typography.bodySmall)
                }
                Switch(ghost.value, { ghost.value = it })
            }
            if (owner) {
                SectionHeader(tr("vs_owner_title"))
                Text(tr("vs_owner_sub"), style = MaterialTheme.typography.bodySmall)
                // A blank effect id means none and is labelled with a dash; the role tag chips use
                // the same blank-means-none rule.
                ChipRow(NAME_FX.map { it to it.ifBlank { "—" } }, nameFx.value) { nameFx.value = it }
                ChipRow(listOf("" to "—", "owner" to tr("role_owner"), "official" to t2("الحساب الرسمي", "Official account")), roleTag.value) { roleTag.value = it }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(t2("توهّج المنشورات", "Post glow"), Modifier.weight(1f))
                    Switch(postGlow.value, { postGlow.value = it })
                }
                Text(tr("vs_owner_note"), style = MaterialTheme.typography.bodySmall)
            }
            SectionHeader(tr("vs_other_perks"))
            Text(tr("vs_other_list"))
        }
    }
}

/** Paid verification: how to pay, the receipt and a note, sent for an admin to approve; then its state. */
@Composable
fun RequestVerifyScreen() {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val p = Repo.myProfile.collectAsState().value
    val cfg = Repo.config.collectAsState().value
    // A non-null request switches the screen to the pending card. Null means none, which is also
    // the value before the first emission.
    val pending by produceState<VerifReq?>(null) { Repo.myVerifRequest().collect { value = it } }
    val proof = remember { mutableStateOf("") }
    val note = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    // A null uri means the picker closed without a choice, and nothing happens. Otherwise the
    // image is compressed on the IO dispatcher and uploaded, and the returned value becomes the
    // proof previewed below. busy is cleared after either outcome.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) { busy.value = true; scope.launch {
            runCatching { Repo.uploadImage(withContext(Dispatchers.IO) { compressImage(ctx, uri, hd = true) }) }
                .onSuccess { proof.value = it }.onFailure { toast(ctx, it.errMsg()) }
            busy.value = false
        } }
    }
    Column(Modifier.fillMaxSize()) {
        TopBar(tr("verify_account"), Nav::back)
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Checked in order: an active verification wins over a pending request, and the
            // payment form shows only when there is neither.
            when {
                p?.verifiedNow() == true -> {
                    Text(tr("already_verified"), fontWeight = FontWeight.Bold)
                    Text("${tr("verified_until")} ${day(p.verifiedUntil)}")
                    OutlinedButton({ Nav.go(Route.VerifiedStyle) }) { Text(tr("vs_title")) }
                }
                pending != null -> Card(Modifier.fillMaxWidth(), content = ProfileScreensComposableSingletons.verifyPendingCardContent)
                else -> {
                    Text(tr("verify_how"), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    Text(tr("verify_steps"))
                    Text("💵 ${cfg.payIqd} IQD: ${cfg.payIqdAccount}")
                    Text("💲 ${cfg.payUsdt} USDT (${cfg.payUsdtNetwork}): ${cfg.payUsdtAccount}")
                    SectionHeader(tr("payment_proof"))
                    if (proof.value.isNotBlank()) NetImage(proof.value, Modifier.fillMaxWidth().height(200.dp))
                    OutlinedButton({ picker.launch("image/*") }, enabled = !busy.value) { Text(tr("upload_proof")) }
                    OutlinedTextField(note.value, { note.value = it }, Modifier.fillMaxWidth(), placeholder = { Text(tr("verify_note")) })
                    // Sending needs an uploaded proof and no write in progress; the note may be
                    // empty. busy is reset after both outcomes, because runCatching keeps a
                    // failure from escaping the coroutine.
                    Button({
                        busy.value = true
                        scope.launch {
                            runCatching { Repo.requestVerification(note.value, proof.value) }
                                .onSuccess { toast(ctx, tr("verify_sent")) }.onFailure { toast(ctx, it.errMsg()) }
                            busy.value = false
                        }
                    }, Modifier.fillMaxWidth(), enabled = proof.value.isNotBlank() && !busy.value) { Text(tr("send_request")) }
                }
            }
        }
    }
}
