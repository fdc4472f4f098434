/*
 * Two composables for a social feed. PostBody shows a post's text with tappable links, hashtags
 * and mentions, and can fold long text behind a "Voir plus" label. StoriesBar collects story
 * groups from Repo and the seen story ids from Prefs, draws a row of rings, and opens StoryViewer
 * on a tapped group. It closes that viewer once every story in the opened group has become seen.
 */
package zone

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

@Composable
fun PostBody(
  body: String,
  onClickOverride: (() -> Unit)? = null,
  maxLines: Int = Int.MAX_VALUE,
  style: TextStyle = MaterialTheme.typography.bodyMedium,
  modifier: Modifier = Modifier
) {
  val ctx = LocalContext.current
  val scope = rememberCoroutineScope()
  val annotated = rememberAnnotatedLinkify(body)
  var expanded by remember { mutableStateOf(false) }
  var overflowing by remember { mutableStateOf(false) }
  // Folding applies only for small limits: maxLines 3 tracks overflow, while the default
  // Int.MAX_VALUE never shows the label.
  val collapsible = maxLines <= 7
  Column {
    // Overflow is measured only while folded, so the label's visibility rests on the last folded
    // layout.
    ClickableText(
      text = annotated,
      style = style,
      maxLines = if (expanded) Int.MAX_VALUE else maxLines,
      overflow = TextOverflow.Clip,
      onTextLayout = { result -> if (collapsible && !expanded) overflowing = result.hasVisualOverflow },
      modifier = modifier,
      onClick = { offset ->
        val link = annotated.getStringAnnotations("url", offset, offset).firstOrNull()
        val tag = annotated.getStringAnnotations("tag", offset, offset).firstOrNull()
        val mention = annotated.getStringAnnotations("mention", offset, offset).firstOrNull()
        when {
          // The first matching annotation wins, so a span tagged both url and tag opens the URL.
          link != null -> openUrl(ctx, link.item)
          tag != null -> Nav.go(Route.Hashtag(tag.item))
          mention != null -> {
            scope.launch {
              // A failed lookup shows its message as a toast, and a null user means the tap does
              // nothing.
              runCatching { Repo.findUserByUsername(mention.item) }
                .onSuccess { user -> user?.let { Nav.go(Route.Chat(it.uid)) } }
                .onFailure { ctx.toast(it.message) }
            }
          }
          // The override runs only when the tap hits no annotation.
          onClickOverride != null -> onClickOverride()
        }
      }
    )
    if (overflowing && !expanded) {
      Text(
        text = "Voir plus",
        style = MaterialTheme.typography.labelMedium.copy(color = MaterialTheme.colorScheme.primary),
        modifier = Modifier.padding(top = 2.dp).clickable { expanded = true }
      )
    }
  }
}

@Composable
fun StoriesBar() {
  val groups by produceState<List<StoryGroup>?>(initialValue = null) {
    Repo.stories().collect { value = it }
  }
  val me by Repo.user.collectAsState()
  var viewing by remember { mutableStateOf<Int?>(null) }
  // La bague change de look quand une histoire a déjà été vue ; on relit les
  // "vues" à mesure qu'elles sont ouvertes.
  val seen by Prefs.seenStories
  // Nothing is drawn, not even the divider, until the first group list arrives.
  val listNow = groups ?: return
  viewing?.let { i ->
    StoryViewer(groups = listNow, startIndex = i, onDismiss = { viewing = null })
  }
  LazyRow(
    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
    contentPadding = PaddingValues(horizontal = 12.dp),
    horizontalArrangement = Arrangement.spacedBy(14.dp)
  ) {
    if (me != null) {
      // The own-story entry appears only once a signed-in user is loaded.
      item { StoryRing(name = "Ma story", photo = null, online = false, ring = false, onClick = { Nav.go(Route.Story) }) }
    }
    // Rows are keyed by uid, so they keep their state when the list reorders.
    items(listNow.size, key = { listNow[it].uid }) { i ->
      val g = listNow[i]
      // Plus une seule histoire non vue (⇒ plus de bague) → elle se ferme.
      val hadUnseen = remember(viewing) { g.items.any { it.id !in seen } }
      // Say a group has one unseen story of two when opened. Then hadUnseen is true, and once that
      // story's id reaches seen the viewer closes. A group that was fully seen when opened is
      // never auto-closed.
      LaunchedEffect(viewing, g, seen) { if (viewing == i && hadUnseen && g.items.all { it.id in seen }) viewing = null }
      StoryRing(
        name = g.firstName, photo = g.photoUrl,
        online = g.online, ring = g.hasUnseen,
        onClick = { viewing = i }
      )
    }
  }
  HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
}
