/*
 * Shows a tap-to-translate link under a text and hides itself when the text is shorter than three
 * characters, its source language is not detected, or it is already in the target language.
 * Language detection runs once per text through produceState. Translation runs on a tap inside a
 * coroutine. The result stays in state remembered per text and target, so later taps only toggle
 * it.
 */
package zone

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

@Composable
fun TranslateLink(text: String, modifier: Modifier = Modifier) {
    if (text.length < 3) return
    val scope = rememberCoroutineScope()
    val uiLang = Prefs.lang.value
    // Because remember is keyed on uiLang, the target is computed again only when the UI language
    // preference changes.
    val target = remember(uiLang) { Translate.target() }
    // src starts as null and is filled asynchronously, so the early return below draws nothing
    // until detection finishes.
    val src by produceState<String?>(null, text) { value = Translate.detect(text) }

    // These three values reset whenever text or target changes, which drops any translation cached
    // for the old pair.
    var shown by remember(text, target) { mutableStateOf(false) }
    var result by remember(text, target) { mutableStateOf<String?>(null) }
    var loading by remember(text, target) { mutableStateOf(false) }

    val lang = src ?: return   // source language not detected
    if (lang == target) return // already in the reader's language

    Column(modifier) {
        Text(
            when {
                loading -> tr("tr_loading")
                shown -> tr("tr_hide")
                else -> tr("tr_show")
            },
            style = MaterialTheme.typography.labelLarge,
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier
                .padding(vertical = 4.dp)
                .clickable(enabled = !loading) {
                    // A tap hides a shown translation, reveals a cached one, or fetches one when
                    // neither exists.
                    when {
                        shown -> shown = false
                        result != null -> shown = true
                        else -> {
                            loading = true
                            scope.launch {
                                // runCatching turns a failed translation into null, so loading
                                // still ends and the link stays at "show", which lets the next tap
                                // retry.
                                result = runCatching { Translate.translate(text, lang, target) }.getOrNull()
                                loading = false
                                shown = result != null
                            }
                        }
                    }
                }
        )
        if (shown) {
            result?.let { Text(it, style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
    }
}
