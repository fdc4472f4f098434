/*
 * Compose screens for writing or editing a post and for reading a post with its comment thread,
 * plus the text input and image helpers they share. CreatePostScreen keeps the whole draft in
 * local state. When editing, it seeds that draft once from the stored post, then sends it to
 * Repo.createPost or Repo.updatePost. PostDetailScreen collects the post, its comments and the
 * best-answer id from Repo, and flattens top-level comments with their replies into one list. Its
 * composer hands sends to helper actions depending on whether an image is attached. RichInput
 * mirrors a plain String into a TextFieldState, and compressImage and uploadKeyboardMedia turn a
 * content Uri into bytes for Repo.uploadImage.
 */
package zone

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.content.ReceiveContentListener
import androidx.compose.foundation.content.TransferableContent
import androidx.compose.foundation.content.consume
import androidx.compose.foundation.content.contentReceiver
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.foundation.text.input.setTextAndPlaceCursorAtEnd
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream

/** New post, or edit of [editId]; [groupId] posts into that group. */
@Composable
fun CreatePostScreen(editId: String?, groupId: String) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val cfg by Repo.config.collectAsState()
    val myP by Repo.myProfile.collectAsState()
    var text by remember { mutableStateOf("") }
    var topic by remember { mutableStateOf("general") }
    var have by remember { mutableStateOf("") }
    var want by remember { mutableStateOf("") }
    var images by remember { mutableStateOf(listOf<String>()) }
    var poll by remember { mutableStateOf(listOf<String>()) }
    val busy = remember { mutableStateOf(false) }
    // Runs again only when editId changes. A new post (null editId) returns at once and keeps the
    // defaults. An edit takes just the first emission, so later changes to the stored post never
    // overwrite what the user has typed since.
    LaunchedEffect(editId) {
        val p = editId?.let { Repo.post(it).first() } ?: return@LaunchedEffect
        text = p.text; topic = p.topic; have = p.tradeHave; want = p.tradeWant; images = p.images; poll = p.poll
    }
    // A blank groupId never subscribes, so group stays null and the "posting in" line is not
    // shown.
    val group by produceState<Group?>(null, groupId) { if (groupId.isNotBlank()) Repo.group(groupId).collect { value = it } }
    // A current verification or the owner role unlocks the larger image cap from config. A
    // signed-out or still-loading profile (null) counts as unverified.
    val verified = myP?.verifiedNow() == true || myP?.isOwnerRole() == true
    val maxImages = if (verified) cfg.verifiedImages else cfg.freeImages
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        val room = maxImages - images.size
        // The %d placeholder gets the current cap. Unverified users also get a second sentence
        // naming the verified cap, as a hint about what verifying would allow.
        if (uris.size > room) toast(ctx, tr("max_images").replace("%d", "$maxImages") +
            if (verified) "" else " " + tr("max_images_verified").replace("%d", "${cfg.verifiedImages}"))
        // busy is raised before the coroutine starts, which disables Publish and the photo button
        // at once. The helper receives an append callback, so returned ids are added to whatever
        // list is current when each upload finishes.
        if (room > 0 && uris.isNotEmpty()) { busy.value = true; scope.launch { uploadSelectedImages(uris.take(room), { images = images + it }, ctx, busy) } }
    }
    val trade = topic == "trade"
    // A poll is valid only with at least two non-blank options. Example: ["yes", ""] counts one
    // and keeps Publish disabled. The trade clause binds tighter than the || around it, so have or
    // want only count as content under the trade topic.
    val canPost = !busy.value && (poll.isEmpty() || poll.count { it.isNotBlank() } >= 2) &&
        (text.isNotBlank() || images.isNotEmpty() || trade && (have.isNotBlank() || want.isNotBlank()))
    // The trailing Unit makes the lambda a () -> Unit, which is the type the Button's onClick
    // expects.
    val publish = {
        busy.value = true
        scope.launch {
            runCatching {
                // Have and want are sent empty unless the topic is trade. This way switching away
                // from trade does not save hidden values that were typed earlier.
                val h = if (trade) have else ""; val w = if (trade) want else ""
                // editId decides between update and create. The groupId is only passed on create,
                // so an edit cannot move a post between groups.
                if (editId != null) Repo.updatePost(editId, text, topic, images, poll, h, w)
                else Repo.createPost(text, topic, images, poll, h, w, groupId)
            }.onSuccess { toast(ctx, tr(if (editId != null) "saved" else "posted")); Sfx.play("post"); Nav.back() }
                .onFailure { toast(ctx, it.errMsg()) }
            // runCatching absorbs any failure, so busy is always cleared after either outcome,
            // after the success path has already navigated back.
            busy.value = false
        }
        Unit
    }
    Column(Modifier.fillMaxSize().imePadding()) {
        TopBar(tr(if (editId != null) "edit" else "new_post"), Nav::back) {
            Button(publish, Modifier.padding(end = 8.dp), enabled = canPost) { Text(tr(if (busy.value) "posting" else "publish")) }
        }
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            group?.let { Text("${tr("posting_in")} ${it.name}", fontWeight = FontWeight.Bold) }
            // Only visible topics are offered, ordered by their configured order. Each chip pairs
            // the topic id with its emoji and name.
            ChipRow(cfg.topics.filter { it.visible }.sortedBy { it.order }.map { it.id to "${it.emoji} ${it.name()}" }, topic) { topic = it }
            OutlinedTextField(text, { text = it }, Modifier.fillMaxWidth().heightIn(min = 140.dp), placeholder = whatsNewText, supportingText = mentionHintText)
            if (trade) {
                OutlinedTextField(have, { have = it }, Modifier.fillMaxWidth(), label = tradeHaveText, placeholder = tradeHaveHintText)
                OutlinedTextField(want, { want = it }, Modifier.fillMaxWidth(), label = tradeWantText, placeholder = tradeWantHintText)
                Text(tr("trade_no_money"), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            if (images.isNotEmpty()) LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                itemsIndexed(images) { i, id ->
                    Box {
                        NetImage(id, Modifier.size(96.dp).clip(MaterialTheme.shapes.small))
                        // Removal goes by position rather than by id, so if the same id appears
                        // twice only the tapped thumbnail is dropped.
                        IconButton({ images = images.filterIndexed { j, _ -> j != i } }, Modifier.align(Alignment.TopEnd).size(28.dp)
                            .background(Color.Black.copy(alpha = .5f), CircleShape), content = closeWhiteIcon)
                    }
                }
            }
            // Each option field rewrites only its own index through mapIndexed, leaving the other
            // options untouched.
            poll.forEachIndexed { i, o ->
                OutlinedTextField(o, { v -> poll = poll.mapIndexed { j, x -> if (j == i) v else x } }, Modifier.fillMaxWidth(),
                    label = { Text("${tr("option")} ${i + 1}") }, singleLine = true)
            }
            // Adding options is offered only once a poll exists, and stops at six.
            if (poll.isNotEmpty() && poll.size < 6) TextButton({ poll = poll + "" }) { Text("+ " + tr("add_option")) }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Disabled while busy, so a second pick cannot start while an upload or a publish
                // is still running.
                IconButton({ picker.launch("image/*") }, enabled = !busy.value, content = photoIcon)
                // Starting a poll creates exactly two blank options, the minimum canPost accepts
                // once they are filled. Tapping again removes the poll entirely.
                OutlinedButton({ poll = if (poll.isEmpty()) listOf("", "") else emptyList() }, content = pollOutlinedButtonContent)
                if (busy.value) CircularProgressIndicator(Modifier.size(22.dp))
            }
        }
    }
}

/** A post with its comments: official account first, then the best answer; replies under their comment. */
@Composable
fun PostDetailScreen(id: String) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val cfgState = Repo.config.collectAsState()
    val user by Repo.user.collectAsState()
    val myP by Repo.myProfile.collectAsState()
    // All three subscriptions are keyed on id, so opening another post cancels the old collectors
    // and starts fresh ones.
    val post by produceState<Post?>(null, id) { Repo.post(id).collect(PostCollector(this)) }
    val comments by produceState(emptyList<Comment>(), id) { Repo.comments(id).collect(CommentsCollector(this)) }
    // bestId is kept as a State rather than a delegate and read through .value. A null best answer
    // is mapped to "", which no real comment id equals.
    val bestId = produceState("", id) { Repo.bestAnswer(id).map { it.orEmpty() }.collect(BestIdCollector(this)) }
    val offUid = Official.cfg.collectAsState().value.officialUid
    // replyTo is the top-level comment that a new reply is filed under. replyTarget is the
    // specific reply being answered, and stays null when answering the top comment itself.
    val replyTo = remember { mutableStateOf<Comment?>(null) }
    val replyTarget = remember { mutableStateOf<Comment?>(null) }
    val text = remember { mutableStateOf("") }
    val cImage = remember { mutableStateOf("") }
    val sending = remember { mutableStateOf(false) }
    var deleting by remember { mutableStateOf<Comment?>(null) }
    var editing by remember { mutableStateOf<Comment?>(null) }
    // Only comments with a blank parentId are top level. Replies are grouped by parent id, and are
    // shown only when their parent appears in this top list.
    val top = comments.filter { it.parentId.isBlank() }.sortedWith(BestIdThenComparator(OffUidComparator(offUid), bestId))
    val replies = comments.filter { it.parentId.isNotBlank() }.groupBy { it.parentId }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch {
            // The image is compressed off the main thread, at normal rather than HD size, before
            // upload. The resulting id waits in cImage until the comment is sent.
            runCatching { Repo.uploadImage(withContext(Dispatchers.IO) { compressImage(ctx, uri, hd = false) }) }
                .onSuccess { cImage.value = it }.onFailure { toast(ctx, it.errMsg()) }
        }
    }
    // Without an image, the text is trimmed and the field cleared before the reply action runs, so
    // the input empties immediately. With an image, sending blocks the button and sendComment
    // receives all the state holders it needs to reset.
    val send = {
        if (cImage.value.isBlank()) {
            val t = text.value.trim(); text.value = ""
            scope.launch { PostDetailReplyAction(replyTo, post, id, t, replyTarget, ctx).invoke(this) }
        } else { sending.value = true; scope.launch { sendComment(post, id, ctx, replyTo, text, replyTarget, cImage, sending) } }
        Unit
    }
    Column(Modifier.fillMaxSize().imePadding()) {
        TopBar(tr("comments"), Nav::back)
        LazyColumn(Modifier.weight(1f)) {
            val p = post
            // A loading placeholder stands in for the post card until the first post emission
            // arrives.
            if (p == null) item(content = loadingBox) else item { PostCard(p, cfgState.value) }
            item(content = mediumSpacerItem)
            if (top.isEmpty()) item(content = noCommentsItem)
            // Each top comment is followed by its own replies in one flat list. Item keys are
            // comment ids, so they must be unique across the whole thread.
            for (c in top) for (r in listOf(c) + replies[c.id].orEmpty()) item(key = r.id) {
                val mine = r.uid == user?.uid
                val best = r.id == bestId.value
                // The post's author picks one answer of another member.
                val onBest = if (r === c && !mine && post?.uid == user?.uid) { {
                    // Tapping again on the current best answer unmarks it; on any other eligible
                    // comment it marks that one.
                    scope.launch {
                        runCatching { if (best) Repo.unmarkBestAnswer(id) else Repo.markBestAnswer(id, r) }
                            .onSuccess { toast(ctx, tr(if (best) "best_removed" else "best_marked")) }.onFailure { toast(ctx, it.errMsg()) }
                    }
                    Unit
                } } else null
                // A row counts as a reply when it is not the top comment object itself. It can be
                // deleted by its author, or by staff once the viewer's profile has loaded. Reply
                // always files under the top comment c, and records r as the target only when r is
                // a reply.
                CommentRow(r, r !== c, best, mine, mine || myP != null && Repo.isStaff(),
                    onReply = { replyTo.value = c; replyTarget.value = r.takeIf { it !== c } },
                    onEdit = { editing = r }, onDelete = { deleting = r }, onBest = onBest)
            }
            item(content = smallSpacerItem)
        }
        // Signed-out viewers see a login button in place of the composer.
        if (user == null) loginToInteractButton() else Column(Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface)) {
            replyTo.value?.let { r ->
                Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Shows the reply target's name when answering a reply, otherwise the top
                    // comment's author.
                    Text("${tr("replying_to")} ${(replyTarget.value ?: r).authorName}", Modifier.weight(1f), style = MaterialTheme.typography.labelMedium)
                    // Closing the banner clears both reply fields together, so a later comment
                    // goes to the post itself.
                    IconButton({ replyTo.value = null; replyTarget.value = null }, content = closeSmallIcon)
                }
            }
            if (cImage.value.isNotBlank()) Box(Modifier.padding(start = 12.dp)) {
                NetImage(cImage.value, Modifier.size(72.dp).clip(MaterialTheme.shapes.small))
                IconButton({ cImage.value = "" }, Modifier.align(Alignment.TopEnd).size(24.dp).background(Color.Black.copy(alpha = .5f), CircleShape), content = closeWhiteIcon)
            }
            Row(Modifier.padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton({ picker.launch("image/*") }, content = photoIcon)
                // Media inserted from the keyboard is sent straight away as its own comment
                // through sendReplyWithMedia, without passing through cImage or the send button.
                RichInput(text.value, { text.value = it }, Modifier.weight(1f), tr("write_comment"), 4, MaterialTheme.colorScheme.onSurface) { uri, mime ->
                    scope.launch { sendReplyWithMedia(replyTo, ctx, uri, mime, post, id, replyTarget) }
                }
                // Send needs either text or an attached image, and stays off while an image
                // comment is in flight.
                IconButton(send, enabled = !sending.value && (text.value.isNotBlank() || cImage.value.isNotBlank()), content = sendIcon)
            }
        }
    }
    // The dialog state is cleared before the delete launches, so the dialog closes without waiting
    // for the result.
    deleting?.let { c ->
        AlertDialog(onDismissRequest = { deleting = null }, title = { Text(tr("confirm_delete_comment")) },
            confirmButton = { TextButton({ deleting = null; scope.launch { deleteCommentAndLog(id, c, ctx) } }) { Text(tr("delete")) } },
            dismissButton = { TextButton({ deleting = null }, content = cancelButtonText) })
    }
    // The draft text is remembered per comment id, so opening another comment's editor starts from
    // that comment's own text.
    editing?.let { c ->
        var t by remember(c.id) { mutableStateOf(c.text) }
        AlertDialog(onDismissRequest = { editing = null }, title = editCommentText,
            text = { OutlinedTextField(t, { t = it }, Modifier.fillMaxWidth()) },
            confirmButton = { TextButton({ editing = null; scope.launch { editCommentAndToast(id, c, t, ctx) } }, enabled = t.isNotBlank(), content = saveButtonText) },
            dismissButton = { TextButton({ editing = null }, content = cancelButtonText) })
    }
}

@Composable
private fun CommentRow(c: Comment, reply: Boolean, best: Boolean, mine: Boolean, canDelete: Boolean, onReply: () -> Unit, onEdit: () -> Unit, onDelete: () -> Unit,
                       onBest: (() -> Unit)? = null) {
    Row(Modifier.fillMaxWidth().padding(start = if (reply) 52.dp else 12.dp, end = 12.dp, top = 6.dp, bottom = 2.dp)) {
        Avatar(c.authorName, c.authorAvatar, if (reply) 28.dp else 36.dp, Modifier.clickable { Nav.go(Route.Profile(c.uid)) })
        Spacer(Modifier.width(8.dp))
        Column(Modifier.weight(1f)) {
            Column(Modifier.clip(RoundedCornerShape(14.dp)).background(MaterialTheme.colorScheme.surfaceVariant).padding(horizontal = 12.dp, vertical = 6.dp)) {
                Text(c.authorName + if (best) " ✅" else "", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
                if (c.text.isNotBlank()) Text((if (c.replyToName.isNotBlank()) "@${c.replyToName} " else "") + c.text)
            }
            if (c.image.isNotBlank()) NetImage(c.image, Modifier.padding(top = 4.dp).size(160.dp).clip(MaterialTheme.shapes.medium))
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                val small = MaterialTheme.typography.labelMedium
                // Age of the comment, with an "edited" marker appended when c.edited is set.
                Text(timeAgo(c.createdAt) + if (c.edited) " · ${tr("edited")}" else "", style = small, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Text(tr("reply"), Modifier.clickable(onClick = onReply), style = small, fontWeight = FontWeight.Bold)
                if (mine) Text(tr("edit"), Modifier.clickable(onClick = onEdit), style = small)
                if (canDelete) Text(tr("delete"), Modifier.clickable(onClick = onDelete), style = small, color = MaterialTheme.colorScheme.error)
                if (onBest != null) Text(tr(if (best) "unmark_best" else "mark_best"), Modifier.clickable(onClick = onBest), style = small, color = MaterialTheme.colorScheme.primary)
            }
        }
    }
}

/** Text field that also takes images and GIFs from the keyboard, handed to [onMedia] with their type. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun RichInput(value: String, onValueChange: (String) -> Unit, modifier: Modifier, placeholder: String, maxLines: Int, color: Color, onMedia: (Uri, String) -> Unit) {
    // The field state is created once from the first value. Later outside changes reach it through
    // the effect below rather than by recreating it.
    val state = rememberTextFieldState(value)
    // A change from outside (the sent text cleared) is written back into the field.
    LaunchedEffect(value) { if (state.text.toString() != value) state.setTextAndPlaceCursorAtEnd(value) }
    // rememberUpdatedState lets the long-running collector always call the latest onValueChange
    // without restarting. Text the user types goes out through the collector, comes back as value,
    // and the effect above then finds it equal and leaves the cursor alone.
    val cb = rememberUpdatedState(onValueChange)
    LaunchedEffect(state) { snapshotFlow { state.text.toString() }.collect(RichInputCollector(cb)) }
    val media = rememberUpdatedState(onMedia)
    // The listener is created once. It reads media.value on every receive, so it always calls the
    // current onMedia.
    val receiver = remember {
        object : ReceiveContentListener {
            override fun onReceive(transferableContent: TransferableContent): TransferableContent? {
                val mime = transferableContent.clipMetadata.clipDescription.getMimeType(0) ?: "image/*"
                // Items with a URI are passed to onMedia and consumed. Items without one are left
                // in the returned content for the field's default handling, and null comes back
                // when nothing is left.
                return transferableContent.consume { item -> item.uri?.also { media.value(it, mime) } != null }
            }
        }
    }
    BasicTextField(state, modifier.clip(RoundedCornerShape(22.dp)).background(MaterialTheme.colorScheme.surfaceVariant).contentReceiver(receiver),
        textStyle = MaterialTheme.typography.bodyLarge.copy(color = color), lineLimits = TextFieldLineLimits.MultiLine(1, maxLines),
        cursorBrush = SolidColor(MaterialTheme.colorScheme.primary), decorator = RichInputDecorator(state, placeholder, color))
}

/** A picked photo as JPEG, its long side cut to 1280 px (2048 when [hd]). */
fun compressImage(ctx: Context, uri: Uri, hd: Boolean = false): ByteArray {
    val max = if (hd) 2048 else 1280
    // This first pass reads only the dimensions, without allocating pixels.
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    ctx.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
    var sample = 1
    // The sample doubles while half the long side still reaches the cap. Example: 5000 px at cap
    // 1280 goes 5000/2 = 2500 (at least 1280, so sample becomes 2), then 5000/4 = 1250 (below the
    // cap, stop), giving a decode of about 2500 px.
    while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= max) sample *= 2
    // The stream is opened a second time because the first one was consumed by the bounds pass. A
    // stream or bitmap that cannot be read ends in the exception.
    val bmp = ctx.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample }) }
        ?: throw IllegalArgumentException(tr("error"))
    // Continuing the example, 1280 / 2500 = 0.512 brings the long side to exactly 1280. Images
    // already within the cap give a scale of 1 or more and are kept as decoded.
    val scale = max.toFloat() / maxOf(bmp.width, bmp.height)
    val out = if (scale < 1f) Bitmap.createScaledBitmap(bmp, (bmp.width * scale).toInt(), (bmp.height * scale).toInt(), true) else bmp
    // JPEG quality is 90 for HD and 80 otherwise.
    return ByteArrayOutputStream().also { out.compress(Bitmap.CompressFormat.JPEG, if (hd) 90 else 80, it) }.toByteArray()
}

/** Uploads an image or GIF the keyboard (or a picker) handed over; GIFs keep their frames. Returns the image id. */
suspend fun uploadKeyboardMedia(ctx: Context, uri: Uri, mime: String): String {
    val bytes = withContext(Dispatchers.IO) {
        // GIF bytes are read as they are, so the animation survives. Every other type is
        // re-encoded as a normal-size JPEG, and both reads happen on the IO dispatcher.
        if (mime == "image/gif") ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: throw IllegalArgumentException(tr("error"))
        else compressImage(ctx, uri)
    }
    // The upload runs on the caller's context and returns the id that Repo.uploadImage gives back.
    return Repo.uploadImage(bytes)
}
