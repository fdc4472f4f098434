/*
 * Renders post text as an annotated string in which URLs, hashtags and mentions become styled,
 * tappable spans, optionally clamped to five lines with an expand toggle. The text is scanned once
 * with a combined regex, and the result is remembered per text and theme colours. A tap looks up
 * the string annotations at the tapped offset and routes to a view intent, hashtag navigation, a
 * launched mention handler, or the caller's body callback. Layout overflow reported by
 * ClickableText drives whether the toggle appears.
 */
@file:JvmName("SocialScreensBodyKt")

package zone

import android.content.Intent
import android.net.Uri

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

val EnSegmentShape = RoundedCornerShape(24.dp)

// Post body text: tappable links (underlined), hashtags (medium) and mentions (bold),
// optionally collapsed to 5 lines with a "see more" toggle.
@Composable
fun PostBody(
    text: String,
    modifier: Modifier = Modifier,
    style: androidx.compose.ui.text.TextStyle =
        androidx.compose.material3.MaterialTheme.typography.bodyLarge,
    onClickBody: (() -> Unit)? = null,
    collapse: Boolean = false,
) {
    // Keyed on text, so new text resets both flags to collapsed and not truncated.
    var expanded by remember(text) { mutableStateOf(false) }
    var truncated by remember(text) { mutableStateOf(false) }
    val linkColor = androidx.compose.material3.MaterialTheme.colorScheme.primary
    val baseColor = androidx.compose.material3.MaterialTheme.colorScheme.onSurface
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val annotated =
        remember(text, linkColor, baseColor) {
            buildAnnotatedString {
                val tagRegex = "#([\\p{L}0-9_]{1,40})"
            // The lookbehind rejects an @ preceded by a word character or dot, so "a@bcd" yields
            // no mention.
            val mentionRegex = "(?<![A-Za-z0-9_.])@([a-zA-Z0-9_.]{3,20})"
            // The when below reads URLs from group 1, tags from group 2 and mentions from group 3,
            // so URL_REGEX must contribute exactly one capturing group.
            val pattern = URL_REGEX.pattern + "|" + tagRegex + "|" + mentionRegex
                var last = 0
                Regex(pattern).findAll(text).forEach { m ->
                    if (m.range.first < last) return@forEach
                    withStyle(SpanStyle(color = baseColor)) { append(text.substring(last, m.range.first)) }
                    when {
                        m.groupValues[1].isNotEmpty() -> {
                            val u = cleanUrl(m.value)
                            pushStringAnnotation("url", fullUrl(u))
                            withStyle(SpanStyle(color = linkColor, textDecoration = TextDecoration.Underline)) { append(u) }
                            pop()
                            // Advances by the cleaned length, not the match length, so any tail
                            // cleanUrl dropped is emitted as plain text in the next gap or the
                            // final append; this assumes u is a prefix of m.value.
                            last = m.range.first + u.length
                        }
                        else -> {
                            val isTag = m.value.startsWith("#")
                            // Trailing dots leave only the payload, not the displayed text:
                            // "@abc_1." shows as typed but annotates "abc_1".
                            val payload = if (isTag) m.groupValues[2] else m.groupValues[3].trimEnd('.')
                            pushStringAnnotation(if (isTag) "tag" else "mention", payload)
                            withStyle(SpanStyle(color = linkColor, fontWeight = if (isTag) FontWeight.Medium else FontWeight.Bold)) {
                                append(m.value)
                            }
                            pop()
                            last = m.range.last + 1
                        }
                    }
                }
                // Appends the rest after the last match; for text with no matches, this is the
                // whole string in the base colour.
                withStyle(SpanStyle(color = baseColor)) { append(text.substring(last)) }
            }
        }
    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        ClickableText(
            text = annotated,
            modifier = Modifier,
            style = style,
            overflow = TextOverflow.Ellipsis,
            maxLines = if (collapse && !expanded) 5 else Int.MAX_VALUE,
            onTextLayout = { layout ->
                if (collapse && !expanded) truncated = layout.hasVisualOverflow
            },
            onClick = { off ->
                val url = annotated.getStringAnnotations("url", off, off).firstOrNull()
                val tag = annotated.getStringAnnotations("tag", off, off).firstOrNull()
                val mention = annotated.getStringAnnotations("mention", off, off).firstOrNull()
                when {
                    // Annotation lookups give URL priority over tag, then mention, then the body
                    // callback; runCatching discards any failure to start the activity.
                    url != null -> runCatching { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url.item)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
                    tag != null -> Nav.go(Route.Hashtag(tag.item))
                    // openPostMention is launched in the composition's scope, so it is cancelled
                    // if this composable leaves composition.
                    mention != null -> scope.launch { openPostMention(mention, ctx) }
                    else -> onClickBody?.invoke()
                }
            },
        )
        // Expanding is one-way: nothing sets expanded back to false until the text changes.
        if (collapse && truncated && !expanded) {
            Text(
                tr("see_more"),
                modifier =
                    Modifier
                        .clip(androidx.compose.material3.MaterialTheme.shapes.small)
                        .clickable { expanded = true }
                        .padding(vertical = 4.dp),
                color = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant,
                fontWeight = FontWeight.Bold,
                style = androidx.compose.material3.MaterialTheme.typography.bodyMedium,
            )
        }
        // Receives the raw text, not the annotated string.
        TranslateLink(text = text)
    }
}
