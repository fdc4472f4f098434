/*
 * Renders one post card and its small helpers. PostCard collects the signed-in user, my profile,
 * the blocked and muted sets, saved folders and my reaction from Repo. It draws nothing for a
 * blocked author or for a post past the report threshold; otherwise it lays out header, body,
 * trade box, first image, poll, counts and action row. Writes go through act, which sends
 * signed-out users to sign-in. The dialog string picks which overlay shows after the card.
 * PollBox, SaveFolderDialog and ReportDialog each keep their own inputs and launch their writes
 * from their own coroutine scope.
 */
package zone

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch

/**
 * One post as every list shows it: author and menu, body, trade, images (double tap loves), poll,
 * counts, and like (long press: reactions), comment and save (long press: folder). [canModerate]
 * lets a group's moderators delete it.
 */
@Composable
fun PostCard(post: Post, config: AppConfig, canModerate: Boolean = false) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val user by Repo.user.collectAsState()
    val myP by Repo.myProfile.collectAsState()
    val blocked by Repo.blockedSet.collectAsState()
    val muted by Repo.mutedSet.collectAsState()
    val folders by Repo.savedFolders.collectAsState()
    val myReaction by produceState<String?>(null, post.id, user?.uid) { Repo.myReaction(post.id).collect { value = it } }
    val mine = user != null && post.uid == user?.uid
    // Until myProfile emits, isStaff() is not consulted and staff options stay hidden.
    val staff = myP != null && Repo.isStaff()
    if (post.uid in blocked) return
    // This holds when the threshold is at least 1 and the report count has reached it. With
    // threshold 3, a post hides at 3 reports but not at 2; threshold 0 never hides. The author and
    // staff still see it.
    if (config.hideAfterReports in 1..post.reports && !mine && !staff) return
    var menu by remember { mutableStateOf(false) }
    var reacting by remember { mutableStateOf(false) }
    // Names the open overlay: "share", "delete", "report", "folder" or "trade". Empty means none.
    var dialog by remember { mutableStateOf("") }
    var viewing by remember { mutableStateOf(false) }
    // Bumped once per double tap and passed to HeartBurst as its trigger.
    var burst by remember { mutableIntStateOf(0) }
    val clipboard = LocalClipboardManager.current
    // Signed-out taps go to sign-in instead.
    fun act(block: suspend () -> Unit) { if (user == null) Nav.go(Route.Auth) else scope.launch { block() } }
    // folders is keyed by post id, so a present key means saved; its values are folder names.
    val saved = post.id in folders
    val primary = MaterialTheme.colorScheme.primary
    val faint = MaterialTheme.colorScheme.onSurfaceVariant
    Column(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        if (post.pinned) Text("📌 " + tr("pinned"), Modifier.padding(start = 16.dp), primary, style = MaterialTheme.typography.labelMedium)
        Row(Modifier.fillMaxWidth().padding(start = 12.dp, end = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            Avatar(post.authorName, post.authorAvatar, 42.dp, Modifier.clickable { Nav.go(Route.Profile(post.uid)) })
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f).clickable { Nav.go(Route.Profile(post.uid)) }) {
                Text(post.authorName + if (post.authorVerified) " ✔" else "", fontWeight = FontWeight.Bold, maxLines = 1)
                val topic = config.topics.firstOrNull { it.id == post.topic }
                // Joins the time, the topic if the config still lists it, and the edited mark,
                // skipping any that are absent. An unedited post with an unknown topic shows only
                // the time.
                Text(listOfNotNull(timeAgo(post.createdAt), topic?.let { "${it.emoji} ${it.name()}" }, tr("edited").takeIf { post.edited })
                    .joinToString(" · "), style = MaterialTheme.typography.bodySmall, color = faint)
            }
            Box {
                IconButton({ menu = true }, content = moreVertIcon)
                DropdownMenu(menu, { menu = false }) {
                    // Wraps a menu action so the menu closes before the action runs.
                    val close: (() -> Unit) -> () -> Unit = { f -> { menu = false; f() } }
                    if (post.text.isNotBlank()) MenuItem(copyTextText, contentCopyIcon, close { clipboard.setText(AnnotatedString(post.text)); toast(ctx, tr("copied")) })
                    MenuItem(shareText, shareIcon, close { dialog = "share" })
                    if (mine) {
                        MenuItem(editText, editIcon, close { Nav.go(Route.CreatePost(post.id, post.groupId)) })
                        MenuItem(boostPostText, starIcon, close { act { boostPost(post, ctx) } })
                        if (post.tradeStatus == "open") MenuItem(tradeMarkDoneText, handshakeIcon, close { dialog = "trade" })
                        if (post.tradeStatus == "done") MenuItem(tradeReopenText, replayIcon, close { act { reopenTradeFromCard(post, ctx) } })
                        val pinnedHere = myP?.pinnedPostId == post.id
                        // Compares against my profile's pinnedPostId, so the same item pins or
                        // unpins depending on which post is pinned now.
                        MenuItem({ Text(tr(if (pinnedHere) "unpin_profile" else "pin_profile")) }, pinPushIcon, close { act { setProfilePinFromCard(post, pinnedHere, ctx) } })
                        if (post.topic == "help") MenuItem({ Text(tr(if (post.solved) "mark_unsolved" else "mark_solved")) }, taskAltIcon, close { act { toggleSolvedFromCard(post, ctx) } })
                    }
                    if (myP != null && Repo.isAdmin())
                        MenuItem(if (post.pinned) { { Text(tr("unpin")) } } else pinForEveryoneText, pinPushIconAlt, close { act { togglePinFromCard(post, ctx) } })
                    // The owner pins to the top of everyone's feed (Official.pin), for the hours the studio offers.
                    if (myP != null && Repo.isOwner()) for (h in listOf(6, 24, 48))
                        MenuItem({ Row { ComposableSingletonsOfficialKt.pinToTopLabel(); Text(" · " + t2("$h س", "${h}h")) } }, pinPushIconAlt, close { act { pinAndToast(post, h, ctx) } })
                    // Uses the same test as the hiding rule above, so restore appears only on a
                    // post hidden from ordinary viewers.
                    if (staff && config.hideAfterReports in 1..post.reports) MenuItem({ Text(tr("restore")) }, replayIcon, close { act { restorePost(post, ctx) } })
                    // Deleting goes through a confirm dialog. Group moderators reach it through
                    // canModerate.
                    if (mine || staff || canModerate) MenuItem(deleteText, deleteIcon, close { dialog = "delete" })
                    if (!mine && user != null) {
                        // Shows unmute when the author is already muted; otherwise it shows the
                        // mute text with %s replaced by the author's name.
                        MenuItem({ Text(if (post.uid in muted) tr("unmute") else tr("mute_user").replace("%s", post.authorName)) }, volumeOffIcon,
                            close { act { toggleMuteFromCard(post, ctx) } })
                        MenuItem(reportText, flagIcon, close { dialog = "report" })
                    }
                }
            }
        }
        if (post.topic == "help" && !post.solved) Text("❓ " + tr("needs_help"), Modifier.padding(horizontal = 14.dp), primary, style = MaterialTheme.typography.labelLarge)
        if (post.text.isNotBlank()) PostBody(post.text, Modifier.padding(horizontal = 14.dp, vertical = 4.dp), onClickBody = { Nav.go(Route.PostDetail(post.id)) }, collapse = true)
        if (post.tradeHave.isNotBlank() || post.tradeWant.isNotBlank()) Column(Modifier.padding(horizontal = 14.dp, vertical = 4.dp).fillMaxWidth()
            .clip(MaterialTheme.shapes.medium).background(MaterialTheme.colorScheme.surfaceVariant).padding(10.dp)) {
            if (post.tradeHave.isNotBlank()) Text("📦 ${tr("trade_have")}: ${post.tradeHave}")
            if (post.tradeWant.isNotBlank()) Text("🎯 ${tr("trade_want")}: ${post.tradeWant}")
            Text(if (post.tradeStatus == "done") "🤝 ${tr("trade_done_with")} ${post.tradeWithName}" else "🟢 ${tr("trade_open")}",
                color = primary, style = MaterialTheme.typography.labelMedium)
            TradeRateButton(post)
        }
        // The gesture detector is keyed on the post id. A tap opens the viewer. A double tap bumps
        // burst before act, so the heart plays even when act then sends a signed-out user to
        // sign-in.
        if (post.images.isNotEmpty()) Box(Modifier.padding(top = 6.dp).fillMaxWidth().aspectRatio(1f)
            .pointerInput(post.id) { detectTapGestures(onTap = { viewing = true }, onDoubleTap = { burst++; act { loveReact(post) } }) }) {
            NetImage(post.images.first(), Modifier.fillMaxSize())
            HeartBurst(burst, Modifier.align(Alignment.Center))
            // Only the first image is drawn, and the badge counts the rest; three images show +2.
            if (post.images.size > 1) Text("+${post.images.size - 1}", Modifier.align(Alignment.TopEnd).padding(8.dp)
                .background(Color.Black.copy(alpha = .5f), CircleShape).padding(horizontal = 8.dp, vertical = 2.dp), Color.White)
        }
        if (post.poll.isNotEmpty()) PollBox(post)
        Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp)) {
            if (post.likes > 0) Text("${reactionEmoji(myReaction ?: "like")} ${post.likes}", style = MaterialTheme.typography.bodySmall, color = faint)
            Spacer(Modifier.weight(1f))
            if (post.comments > 0) Text("${post.comments} ${tr("comments")}", style = MaterialTheme.typography.bodySmall, color = faint)
        }
        HorizontalDivider(Modifier.padding(horizontal = 12.dp), color = MaterialTheme.colorScheme.outlineVariant)
        Row(Modifier.fillMaxWidth()) {
            Box(Modifier.weight(1f)) {
                // Copied to a local because a delegated property cannot be smart-cast; r is then
                // known non-null inside the label.
                val r = myReaction
                CardAction(if (r != null) "${reactionEmoji(r)} ${tr("rx_$r")}" else "👍 ${tr("like")}", r != null,
                    onLong = { if (user == null) Nav.go(Route.Auth) else reacting = true }) { act { toggleLike(post, ctx) } }
                DropdownMenu(reacting, { reacting = false }) {
                    // Picking an emoji closes the picker first, then sends that reaction's type
                    // through act.
                    Row { REACTIONS.forEach { (t, e) -> Text(e, Modifier.clickable { reacting = false; act { reactWith(post, t, ctx) } }.padding(8.dp), fontSize = 26.sp) } }
                }
            }
            CardAction("💬 " + tr("comment"), false, Modifier.weight(1f)) { Nav.go(Route.PostDetail(post.id)) }
            // A tap toggles saved. A long press opens the folder dialog, or sign-in when signed
            // out.
            CardAction("🔖 " + tr(if (saved) "saved" else "save_post"), saved, Modifier.weight(1f),
                onLong = { if (user == null) Nav.go(Route.Auth) else dialog = "folder" }) { act { toggleSaveFromCard(post) } }
        }
    }
    // Opens at index 0, the image shown on the card.
    if (viewing) ImageViewer(post.images, 0) { viewing = false }
    when (dialog) {
        "share" -> SendToChatSheet(post) { dialog = "" }
        "delete" -> AlertDialog(onDismissRequest = { dialog = "" }, title = { Text(tr("confirm_delete_post")) },
            // Not tied to this card, which leaves the list as soon as the post is gone.
            confirmButton = { TextButton({ dialog = ""; scope.launch(NonCancellable) { deletePost(post, ctx) } }) { Text(tr("delete")) } },
            dismissButton = { TextButton({ dialog = "" }, content = cancelButtonText) })
        "report" -> ReportDialog("post", post.uid, post.id, post.text.take(200)) { dialog = "" }
        "folder" -> SaveFolderDialog(post, saved, folders) { dialog = "" }
        "trade" -> TradeDoneSheet(post) { dialog = "" }
    }
}

@Composable
private fun MenuItem(text: @Composable () -> Unit, icon: @Composable () -> Unit, onClick: () -> Unit) =
    DropdownMenuItem(text = text, onClick = onClick, leadingIcon = icon)

/**
 * A full-width label for the action row. on colours it primary, and a null onLong leaves a long
 * press with no action.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun CardAction(label: String, on: Boolean, modifier: Modifier = Modifier, onLong: (() -> Unit)? = null, onClick: () -> Unit) {
    Box(modifier.fillMaxWidth().combinedClickable(onLongClick = onLong, onClick = onClick).padding(vertical = 10.dp), contentAlignment = Alignment.Center) {
        Text(label, color = if (on) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant, fontWeight = FontWeight.SemiBold, maxLines = 1)
    }
}

/** Poll options; one vote each, results once I voted. */
@Composable
private fun PollBox(post: Post) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val votes by produceState(emptyMap<String, Int>(), post.id) { Repo.pollVotes(post.id).collect(PollVotesCollector(this)) }
    val mine = votes[Repo.uid]
    Column(Modifier.padding(horizontal = 14.dp, vertical = 4.dp)) {
        post.poll.forEachIndexed { i, opt ->
            val share = if (votes.isEmpty()) 0f else votes.values.count { it == i }.toFloat() / votes.size
            Box(Modifier.padding(vertical = 3.dp).fillMaxWidth().clip(MaterialTheme.shapes.small)
                .border(1.dp, MaterialTheme.colorScheme.outlineVariant, MaterialTheme.shapes.small)
                .clickable(enabled = mine == null) { if (Repo.uid == null) Nav.go(Route.Auth) else scope.launch { pollVote(post, i, ctx) } }) {
                // After voting, a tinted bar behind the option fills the share's fraction of the
                // width from the start edge.
                if (mine != null) Box(Modifier.matchParentSize().wrapContentWidth(Alignment.Start).fillMaxWidth(share).background(MaterialTheme.colorScheme.primary.copy(alpha = .18f)))
                Row(Modifier.fillMaxWidth().padding(10.dp)) {
                    Text(opt + if (mine == i) " ✓" else "", Modifier.weight(1f))
                    if (mine != null) Text("${(share * 100).toInt()}%", fontWeight = FontWeight.Bold)
                }
            }
        }
        Text(if (mine != null) "${votes.size} ${tr("votes")}" else tr("vote_to_see"), style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** Files the post (saving it first) under no folder, an existing folder or a new one. */
@Composable
private fun SaveFolderDialog(post: Post, saved: Boolean, folders: Map<String, String>, onDismiss: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    var name by remember { mutableStateOf("") }
    // An unsaved post is saved first, then filed, and the dialog closes after the folder write. An
    // empty folder name means no folder.
    fun pick(folder: String) { scope.launch { if (!saved) toggleSaveFromCard(post); saveToFolder(post.id, folder, ctx); onDismiss() } }
    AlertDialog(onDismissRequest = onDismiss, title = saveToFolderText, text = {
        Column(Modifier.verticalScroll(rememberScrollState())) {
            TextButton({ pick("") }, content = noFolderText)
            // Folder names come from the map's values, with blanks dropped, each listed once, in
            // alphabetical order.
            folders.values.filter { it.isNotBlank() }.distinct().sorted().forEach { f -> TextButton({ pick(f) }) { Text("📁 $f") } }
            // The typed name is trimmed on create. The create button stays disabled while the name
            // is blank, so the trimmed name is never empty.
            OutlinedTextField(name, { name = it }, placeholder = newFolderHintText, singleLine = true)
        }
    }, confirmButton = { TextButton({ pick(name.trim()) }, enabled = name.isNotBlank(), content = createFolderText) },
        dismissButton = { TextButton(onDismiss, content = cancelFolderButtonContent) })
}

/** Report a post, comment, user or chat ([kind]); [preview] is what the admins see of it. */
@Composable
fun ReportDialog(kind: String, targetId: String, postId: String, preview: String, onDismiss: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    var reason by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }
    AlertDialog(onDismissRequest = onDismiss, icon = flagIconAlt, title = reportTextAlt, text = {
        Column(Modifier.verticalScroll(rememberScrollState())) {
            Text(tr("rr_pick"), fontWeight = FontWeight.Bold)
            // The reason keys also serve as translation keys, and one must be picked before the
            // report button is enabled.
            listOf("rr_spam", "rr_scam", "rr_money", "rr_abuse", "rr_inappropriate", "rr_other").forEach { r ->
                Row(Modifier.fillMaxWidth().clickable { reason = r }, verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(reason == r, { reason = r }); Text(tr(r))
                }
            }
            OutlinedTextField(note, { note = it }, label = reportReasonText)
        }
    }, confirmButton = {
        TextButton({
            // Joins the translated reason and the trimmed note with ": ", dropping a blank note.
            // Spam with the note "fake link" becomes the spam text followed by ": fake link"; spam
            // with no note is just the spam text.
            val full = listOf(tr(reason), note.trim()).filter { it.isNotBlank() }.joinToString(": ")
            // Runs the report in this coroutine and closes the dialog only after it returns.
            scope.launch { ReportAction(kind, targetId, postId, preview, full, ctx).invoke(this); onDismiss() }
        }, enabled = reason.isNotBlank(), content = reportButtonText)
    }, dismissButton = { TextButton(onDismiss, content = cancelTextButtonContent) })
}
