/*
 * Shows the award catalog as a lazy list of cards and opens a dialog for the award the user picks.
 * Two MutableState<Award?> holders are shared between the cards and AwardsScreen: a card writes
 * its award into granting or editing, and AwardsScreen reads them on recomposition. A non-null
 * editing value shows AwardEditor, and a non-null granting value shows UserPicker. Setting a
 * holder back to null closes its dialog. The list gets its item keys and content types from
 * AwardsItemsKey and AwardsItemsContentType, which look up the award at each index.
 */
package zone

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.launch

// Card for one award in the awards list: badge, title, grant button and edit button.
fun awardsItemContent(
    items: List<Award>,
    granting: MutableState<Award?>,
    editing: MutableState<Award?>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val aw = items[index]
    val c = swatch(aw.color, NAME_SWATCHES + OWNER_NAME) ?: OWNER_NAME[1]
    OutlinedCard(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
            // The badge is filled with c, which falls back to OWNER_NAME[1] when swatch finds no
            // match for aw.color among the combined swatch lists.
            Box(
                Modifier
                    .size(42.dp)
                    .clip(CircleShape)
                    .background(animatedBrush(c, 120f)),
                contentAlignment = Alignment.Center,
            ) { Text(aw.emoji, fontSize = 20.sp) }
            Spacer(Modifier.width(10.dp))
            // Weight 1f lets the title take all leftover width, so the two buttons sit at the
            // right end of the row.
            Text(aw.title, Modifier.weight(1f), fontWeight = FontWeight.Bold)
            // The remember is keyed on aw, so a different award landing at this index gets a fresh
            // lambda instead of one that still writes the old award.
            val grantClick = remember(aw) { { granting.value = aw } }
            TextButton(grantClick) { Text("Grant") }
            val editClick = remember(aw) { { editing.value = aw } }
            IconButton(editClick) { Icon(Icons.Filled.Edit, "Edit") }
        }
    }
}

/** The award catalog: create, edit and delete awards, and give one to a member or take it back. */
@Composable
fun AwardsScreen() {
    // collectAsState recomposes the screen whenever Official.awards emits a new list, and the
    // cards below are rebuilt from that list.
    val awards = Official.awards.collectAsState().value
    // Holds the award being granted while UserPicker is open, and null when the picker is closed.
    val granting = remember { mutableStateOf<Award?>(null) }
    // Holds the award in the editor dialog, and null when no editor is shown.
    val editing = remember { mutableStateOf<Award?>(null) }
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    val o = ComposableSingletonsOfficialKt
    Column(Modifier.fillMaxSize()) {
        // The top bar icon and the footer button below both pass a fresh Award() together with the
        // editing holder.
        TopBar(t2("الأوسمة", "Awards"), onBack = { Nav.back() }) { IconButton(setEditingAward(Award(), editing), content = o.newIcon) }
        LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keys come from award ids, so a card's state follows its award when the list
            // reorders. AwardsItemsDefault makes every content type null.
            items(awards.size, AwardsItemsKey({ it.id }, awards), AwardsItemsContentType(AwardsItemsDefault, awards), awardsItemContent(awards, granting, editing))
            item { Button(setEditingAward(Award(), editing), content = o.newAwardLabel) }
        }
    }
    // The dialogs are drawn after the Column. Dismissing the editor clears editing, which removes
    // it on the next recomposition.
    editing.value?.let { a -> AwardEditor(a) { editing.value = null } }
    granting.value?.let { a ->
        UserPicker({ granting.value = null }) { p ->
            val has = a.id in p.awards
            TextButton({ scope.launch { setAwardAction(p, a, !has, ctx) } }, content = if (has) o.deleteLabel else o.giveLabel)
        }
    }
}

@Composable
private fun AwardEditor(a: Award, onDismiss: () -> Unit) {
    // These fields are seeded from a only the first time, because remember has no key. They keep
    // their edited values while the dialog stays composed.
    val emoji = remember { mutableStateOf(a.emoji) }
    val title = remember { mutableStateOf(a.title) }
    val color = remember { mutableStateOf(a.color) }
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    val o = ComposableSingletonsOfficialKt
    val colors = NAME_SWATCHES + OWNER_NAME
    // Save copies a with the edited fields. Only the emoji is trimmed, the button is disabled
    // while the title is blank, and the dialog closes after the save call returns.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = o.awardFromHassaLabel,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The preview badge follows the selected color live, with the same fallback as the
                // list card.
                Box(Modifier.size(42.dp).clip(CircleShape).background(animatedBrush(swatch(color.value, colors) ?: OWNER_NAME[1], 120f)),
                    contentAlignment = Alignment.Center) { Text(emoji.value, fontSize = 20.sp) }
                OutlinedTextField(emoji.value, { emoji.value = it }, label = { Text(tr("emoji")) }, singleLine = true)
                OutlinedTextField(title.value, { title.value = it }, label = o.titleLabel, singleLine = true)
                Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // A dot is drawn as selected when its id equals the current color, and tapping
                    // it stores that id.
                    colors.forEach { s -> SwatchDot(s, s.id == color.value, 30.dp) { color.value = s.id } }
                }
            }
        },
        confirmButton = {
            TextButton({ scope.launch { saveAwardAction(a.copy(emoji = emoji.value.trim(), title = title.value, color = color.value), ctx); onDismiss() } },
                enabled = title.value.isNotBlank(), content = o.saveLabel2)
        },
        dismissButton = {
            Row {
                // Delete appears only when the award has a non-blank id.
                if (a.id.isNotBlank()) TextButton({ scope.launch { deleteAwardAction(a.id); onDismiss() } }, content = o.deleteLabel)
                // Cancel only dismisses, so any edits are dropped.
                TextButton(onDismiss, content = o.cancelLabel4)
            }
        },
    )
}
