/*
 * Builds the row for one shared link in a lazy list. The returned lambda reads the message and URL
 * at an index and lays out an icon tile beside three text lines. The URL is normalised to an
 * absolute address, which is used both to open the link and to extract the host shown as the
 * title. The raw URL text is still shown as typed.
 */
package zone

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Link
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Captures items, ctx and fmt once, and the lambda runs per index. An index outside items throws.
 */
fun LinksListItem(
    items: List<Pair<Message, String>>,
    ctx: Context,
    fmt: SimpleDateFormat,
): @Composable LazyItemScope.(index: Int) -> Unit = { index ->
    val (msg, url) = items[index]
    val href       = if (url.startsWith("http", true)) url else "https://$url"
    val domain     = runCatching { Uri.parse(href).host.orEmpty().removePrefix("www.") }
        .getOrDefault(url)

    Row(
        modifier              = Modifier.run {
            fillMaxWidth()
                .clickable {
                    // Failures such as no app handling the address are caught, so the tap then
                    // does nothing.
                    runCatching {
                        ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(href)))
                    }
                }
                .padding(horizontal = 16.dp, vertical = 10.dp)
        },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment     = Alignment.CenterVertically,
    ) {
        Box(
            modifier         = Modifier.run {
                size(44.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(MaterialTheme.colorScheme.primaryContainer)
            },
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector        = Icons.Filled.Link,
                contentDescription = null,
                tint               = MaterialTheme.colorScheme.onPrimaryContainer,
            )
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text column the width left after the 44dp tile and 12dp spacer.
        Column(
            modifier            = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text       = domain,
                fontWeight = FontWeight.Bold,
                maxLines   = 1,
                overflow   = TextOverflow.Ellipsis,
            )
            Text(
                text     = url,
                color    = MaterialTheme.colorScheme.primary,
                style    = MaterialTheme.typography.bodySmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // createdAt is passed to Date as milliseconds since the epoch and formatted with the
            // caller's pattern.
            Text(
                text  = fmt.format(Date(msg.createdAt)),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
