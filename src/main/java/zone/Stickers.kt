/*
 * Draws stickers and provides the sticker-pack screens. StickerView turns a sticker id into a
 * picture: an "e:" id becomes an animated emoji, an id that stickerRes resolves becomes a bundled
 * drawable, and any other id becomes a network image with any "p:" removed. StickerPanel builds
 * its grid from built-in ids and "p:"-prefixed pack image ids, so whatever it hands to onPick can
 * later be drawn by StickerView. The store screen lists Repo.stickerPacks and opens delete or
 * report dialogs from nullable state holders. The create screen holds a name and a list of image
 * ids, filling the list through pickAndUpload and writing it with saveStickerPack.
 */
package zone

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEmotions
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/** Draws a sticker: a built-in one (STICKERS) by its id, else an uploaded image, "p:" marking a pack's. */
@Composable
fun StickerView(id: String, size: Dp, modifier: Modifier = Modifier) {
    // The "e:" prefix is tested before anything else, so such ids never reach stickerRes.
    if (id.startsWith("e:")) { AnimatedEmoji(id.removePrefix("e:"), size, modifier); return }
    val res = stickerRes(id)
    // When stickerRes gives null, the id is treated as an image id; "p:abc" loads "abc", and an id
    // without the prefix is used unchanged.
    if (res != null) Image(painterResource(res), id, modifier.size(size))
    else NetImage(id.removePrefix("p:"), modifier.size(size), ContentScale.Fit)
}

/**
 * The chat's sticker panel: the built-in stickers and, with [withPacks], one tab per pack I added
 * and a way to the store. A tap hands the sticker's id (a built-in id or "p:<image id>") to [onPick].
 */
@Composable
fun StickerPanel(height: Dp, withPacks: Boolean, onPick: (String) -> Unit) {
    // produceState restarts when withPacks changes; with withPacks false nothing is collected and
    // packs stays empty, leaving only the built-in tab.
    val packs by produceState(emptyList<StickerPack>(), withPacks) {
        if (withPacks) Repo.myStickerPacks().collect(StickerPanelPacksCollector(this))
    }
    // Index 0 is the built-in tab, and index i + 1 is packs[i].
    var tab by remember { mutableIntStateOf(0) }
    // A removed pack may leave the tab past the end: the built-in tab shows then.
    val shown = if (tab in 1..packs.size) tab else 0
    Column(Modifier.fillMaxWidth().height(height)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The tab row is given shown, not tab, so its selected index is always inside the tabs
            // it draws.
            ScrollableTabRow(shown, Modifier.weight(1f), edgePadding = 8.dp) {
                Tab(shown == 0, { tab = 0 }, text = { Text(tr("farm_stickers")) })
                packs.forEachIndexed { i, p -> Tab(shown == i + 1, { tab = i + 1 }, text = { Text(p.name) }) }
            }
            // The store shortcut needs both withPacks and a signed-in user (uid not null).
            if (withPacks && Repo.uid != null) Icon(Icons.Filled.Storefront, tr("sticker_store"),
                Modifier.clickable { Nav.go(Route.StickerStore) }.padding(12.dp))
        }
        // Built-in ids are the first item of each STICKERS pair. Pack images get "p:" so
        // StickerView loads them from the network.
        val ids = if (shown == 0) STICKERS.map { it.first } else packs[shown - 1].stickers.map { "p:$it" }
        // Four fixed columns; aspectRatio(1f) keeps each cell square whatever the panel width.
        LazyVerticalGrid(GridCells.Fixed(4), Modifier.weight(1f), contentPadding = PaddingValues(8.dp)) {
            items(ids.size) { i ->
                Box(Modifier.padding(4.dp).aspectRatio(1f).clickable { onPick(ids[i]) }, Alignment.Center) { StickerView(ids[i], 64.dp) }
            }
        }
    }
}

/** The packs of all users: add or remove one, edit or delete my own, report another's. */
@Composable
fun StickerStoreScreen() {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // The list is empty until the first emission, so the empty state shows until packs arrive.
    val packs = produceState(emptyList<StickerPack>()) { Repo.stickerPacks().collect(StickerStorePacksCollector(this)) }.value
    // remember keeps a single flow from Repo.myPackIds across recompositions; the ids start as an
    // empty set.
    val mine = remember { Repo.myPackIds() }.collectAsState(emptySet())
    // A non-null pack here opens the confirm dialog; null closes it.
    val deleting = remember { mutableStateOf<StickerPack?>(null) }
    val reporting = remember { mutableStateOf<StickerPack?>(null) }
    // Confirming clears deleting before launching the delete, so the dialog closes without waiting
    // for the result.
    deleting.value?.let { p ->
        AlertDialog(
            onDismissRequest = { deleting.value = null },
            text = { Text(tr("sp_confirm_delete")) },
            confirmButton = {
                TextButton(onClick = { deleting.value = null; scope.launch { DeleteStickerPackAction(p, ctx)() } },
                    content = ComposableSingletonsStickers.deleteButtonContent)
            },
            dismissButton = { TextButton(onClick = { deleting.value = null }) { Text(tr("cancel")) } },
        )
    }
    // "sticker_pack" is one of the kinds a Report can carry; the dialog's close callback clears
    // reporting.
    reporting.value?.let { p -> ReportDialog("sticker_pack", p.id, "", p.name) { reporting.value = null } }
    Column(Modifier.fillMaxSize()) {
        TopBar(tr("sticker_store"), onBack = Nav::back, actions = ComposableSingletonsStickers.topBarCreateButton)
        val content = StickerStoreItemContent(packs, scope, ctx, mine, deleting, reporting)
        // Rows are keyed by pack id, so each row keeps its own state when packs are added, removed
        // or reordered.
        val key = StickerStoreItemKey({ (it as StickerPack).id }, packs)
        LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // The empty-state item appears only with no packs, while the credits item is always
            // last.
            if (packs.isEmpty()) item { EmptyState(Icons.Filled.EmojiEmotions, tr("sp_none"), tr("sp_none_hint")) }
            items(packs.size, { key(it)!! }, StickerStoreItemContentType(StickerStoreItemKeyNull, packs)) { i ->
                with(content) { invoke(i) }
            }
            item(content = ComposableSingletonsStickers.creditsLabel)
        }
    }
}

/** A new pack, or my pack [editId]: its name and up to 30 pictures, cut out on the device if wished. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun CreateStickerPackScreen(editId: String?) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Name, stickers and progress are filled by the load below, by pickAndUpload and by
    // saveStickerPack through these same state objects.
    val name = remember { mutableStateOf("") }
    val stickers = remember { mutableStateOf(emptyList<String>()) }
    val progress = remember { mutableStateOf("") }
    val removeBg = remember { mutableStateOf(true) }
    // When editing, busy starts true so adding and saving stay disabled until the pack has loaded;
    // rights also starts checked for an existing pack.
    val busy = remember { mutableStateOf(editId != null) }
    var rights by remember { mutableStateOf(editId != null) }
    // Keyed on editId, so it reloads when a different pack is edited. If the load fails, progress
    // shows errMsg and busy is never cleared, so saving and adding stay disabled.
    LaunchedEffect(editId) {
        if (editId != null) runCatching { Repo.stickerPack(editId) }.onFailure { progress.value = errMsg(it) }
            .getOrNull()?.let { name.value = it.name; stickers.value = it.stickers; busy.value = false }
    }
    // A cancelled picker returns an empty list, which is ignored; otherwise busy is set before the
    // upload starts.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        if (uris.isNotEmpty()) { busy.value = true; scope.launch { pickAndUpload(uris, stickers, progress, ctx, removeBg, busy) } }
    }
    Column(Modifier.fillMaxSize()) {
        TopBar(tr(if (editId == null) "sp_create" else "edit"), onBack = Nav::back)
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // take(40) caps the name at 40 characters as it is typed.
            OutlinedTextField(name.value, { name.value = it.take(40) }, Modifier.fillMaxWidth(), label = { Text(tr("sp_name")) }, singleLine = true)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(removeBg.value, { removeBg.value = it })
                Column {
                    Text(tr("sp_remove_bg"))
                    Text(tr("sp_remove_bg_hint"), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            // Disabled while busy or once the pack holds 30 images.
            OutlinedButton(onClick = { picker.launch("image/*") }, enabled = !busy.value && stickers.value.size < 30) {
                ComposableSingletonsStickers.addCircleIcon()
                Spacer(Modifier.width(6.dp))
                Text(tr("sp_add_images") + "  ${stickers.value.size} / 30")
            }
            if (progress.value.isNotBlank()) Text(progress.value)
            // A tap on a picture takes it out of the pack.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Removing by value takes out the first entry equal to that id.
                stickers.value.forEach { id -> StickerView("p:$id", 72.dp, Modifier.clickable { stickers.value = stickers.value - id }) }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(rights, { rights = it })
                Text(tr("sp_rights"), style = MaterialTheme.typography.bodySmall)
            }
            Text(tr("sp_rules"), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // Save needs the rights box checked, a non-blank name, at least one picture, and no
            // running work; busy is set before the coroutine starts, so a second tap cannot start
            // another save.
            Button(
                onClick = { busy.value = true; scope.launch { saveStickerPack(editId, name, stickers, ctx, busy) } },
                Modifier.fillMaxWidth(),
                enabled = !busy.value && rights && name.value.isNotBlank() && stickers.value.isNotEmpty(),
                content = ComposableSingletonsStickers.saveButtonContent,
            )
        }
    }
}
