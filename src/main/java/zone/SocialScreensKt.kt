/*
 * Turns web addresses inside plain text into underlined clickable links in an AnnotatedString.
 * linkify walks the regex matches in order, emitting each preceding gap in the base color and the
 * trimmed match as a link, whose target fullUrl prefixes with https when no scheme is present.
 */
@file:JvmName("SocialScreensKt")

package zone

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import kotlin.text.Regex

/**
 * Matches scheme or www prefixed addresses, or bare domains with a listed ending that don't follow
 * @, a word character or a dot.
 */
val URL_REGEX = Regex(
    "(?i)((?:https?://|www\\.)[^\\s<>\"]+|(?<![@\\w.])[a-z0-9-]+(?:\\.[a-z0-9-]+)*\\.(?:com|net|org|io|me|app|gg|co|iq|ly|tv|link|dev|info|xyz|store|shop)(?:/[^\\s<>\"]*)?)"
)

// Strips trailing punctuation (including Arabic comma and question mark) picked up by the regex.
fun cleanUrl(u: String): String = u.trimEnd('.', ',', ')', '،', '!', '?', '؟', '"', '\'', ']', '}', ':', ';')

fun fullUrl(u: String): String {
    val c = cleanUrl(u)
    return if (c.startsWith("http://", true) || c.startsWith("https://", true)) c else "https://$c"
}

fun linkify(text: String, base: Color, link: Color): AnnotatedString {
    val b = AnnotatedString.Builder()
    var last = 0
    for (m in URL_REGEX.findAll(text)) {
        val raw = cleanUrl(m.value)
        if (raw.isEmpty()) continue
        if (m.range.first < last) continue
        b.withStyle(SpanStyle(color = base)) { append(text.substring(last, m.range.first)) }
        b.withLink(LinkAnnotation.Url(fullUrl(raw), TextLinkStyles(style = SpanStyle(color = link, textDecoration = TextDecoration.Underline)))) { append(raw) }
        last = m.range.first + raw.length
    }
    b.withStyle(SpanStyle(color = base)) { append(text.substring(last)) }
    return b.toAnnotatedString()
}
