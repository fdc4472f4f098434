/*
 * Private building blocks for a chat screen: a centered pill for system text, a day label for date
 * separators, a banner offering three choices for a pending request, and a centered label shown
 * where input would otherwise be. The composables hold no state and only render text or pass
 * clicks to the lambdas they receive. dayLabel is a plain function whose result depends on the
 * device clock and default locale.
 */
package zone

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@Composable
private fun SystemPill(text: String, theme: ChatTheme) {
    Box(
        Modifier.fillMaxWidth().padding(vertical = 4.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text,
            color = theme.sysText,
            style = MaterialTheme.typography.labelSmall,
            modifier = Modifier.clip(RoundedCornerShape(12.dp)).background(theme.sysBg)
                .padding(horizontal = 10.dp, vertical = 3.dp),
        )
    }
}

/**
 * Compares calendar fields rather than millisecond gaps, so a message at 23:50 yesterday, viewed
 * at 00:10 today, yields the "yesterday" key, not "today".
 */
private fun dayLabel(t: Long): String {
    val msg = Calendar.getInstance().apply { timeInMillis = t }
    val today = Calendar.getInstance()
    if (msg.get(Calendar.YEAR) == today.get(Calendar.YEAR) && msg.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) return tr("today")
    // add rolls the year too, so on January 1 this check matches December 31 of the prior year.
    today.add(Calendar.DAY_OF_YEAR, -1)
    if (msg.get(Calendar.YEAR) == today.get(Calendar.YEAR) && msg.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) return tr("yesterday")
    // `today` now holds yesterday, so this year check reads the current year afresh.
    val fmt = if (msg.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) "MMM d" else "MMM d, yyyy"
    // Messages from the current year, including future ones, omit the year; any other year appends
    // it.
    return SimpleDateFormat(fmt, Locale.getDefault()).format(Date(t))
}


@Composable
private fun RequestBanner(name: String, onlyRef: () -> Unit, withMine: () -> Unit, both: () -> Unit) {
    Column(
        Modifier.fillMaxWidth().padding(16.dp).navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A literal replace swaps every %s for the name and leaves any other format specifier
        // untouched.
        Text(tr("req_title").replace("%s", name), fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        Text(tr("req_body"), color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.Center,
            modifier = Modifier.padding(vertical = 6.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            OutlinedButton(onClick = onlyRef) { Text(tr("req_only_ref")) }
            OutlinedButton(onClick = withMine) { Text(tr("req_with_mine")) }
            Button(onClick = both) { Text(tr("req_both")) }
        }
    }
}

@Composable
private fun BannedLabel(isBannedNow: Boolean, blocked: Boolean) {
    // A ban outranks a block: with both flags true the ban key is shown, and with neither, the
    // dm_closed key.
    val msg = tr(when {
        isBannedNow -> "you_are_banned"
        blocked -> "you_blocked"
        else -> "dm_closed"
    })
    Text(msg, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth().padding(16.dp).navigationBarsPadding())
}
