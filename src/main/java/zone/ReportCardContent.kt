/*
 * Renders the body of one admin report card: a header row with an icon, a kind label and the
 * relative creation time, then an optional quoted preview and reason, then a row of action
 * buttons. The report's kind string picks the icon, the label and which buttons appear. Click
 * handlers are created inside remember, keyed on the report and on scope or context where the
 * handler takes them, so recompositions reuse one handler object until those inputs change. Every
 * card ends with a dismiss button.
 */
package zone

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

// Body of a single report card in the admin reports list.
internal class ReportCardContent(
  private val r: Report,
  private val scope: CoroutineScope,
  private val ctx: Context,
) {
  @Composable
  operator fun invoke(
    p1: ColumnScope,
  ) {
    Column(Modifier.padding(14.dp)) {
      Row(verticalAlignment = Alignment.CenterVertically) {
        // Only "scam" gets the warning icon; every other kind, unknown ones included, gets the
        // flag, and both use the error tint.
        Icon(
          if (r.kind == "scam") Icons.Filled.Warning else Icons.Filled.Flag,
          null,
          Modifier.size(16.dp),
          tint = MaterialTheme.colorScheme.error,
        )
        Spacer(Modifier.width(6.dp))
        // Known kinds map to translated labels; any other kind falls through and shows its raw
        // string, so a kind of "story" displays as "story".
        Text(
          when (r.kind) {
            "sticker_pack" -> "🎨 " + tr("sticker_store")
            "comment" -> tr("rk_comment")
            "post" -> tr("rk_post")
            "user" -> tr("rk_user")
            "thread" -> tr("rk_thread")
            "scam" -> "⚠️ " + tr("report_scam")
            else -> r.kind
          },
          fontWeight = FontWeight.Bold,
          color = if (r.kind == "scam") MaterialTheme.colorScheme.error else Color.Unspecified,
        )
        // The weighted spacer takes the leftover width, pushing the time to the row's right edge.
        Spacer(Modifier.weight(1f))
        Text(
          timeAgo(r.createdAt),
          style = MaterialTheme.typography.labelSmall,
          color = MaterialTheme.colorScheme.outline,
        )
      }
      // A preview that is empty or only whitespace is skipped, so the card never shows an empty
      // pair of quotes.
      if (r.preview.isNotBlank()) {
        Text(
          "\"${r.preview}\"",
          style = MaterialTheme.typography.bodyMedium,
          modifier = Modifier.padding(vertical = 6.dp),
        )
      }
      if (r.reason.isNotBlank()) {
        Text(
          r.reason,
          style = MaterialTheme.typography.bodySmall,
          color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
      }
      Row {
        if (r.postId.isNotBlank()) {
          val onViewPost = remember(r) { AdminReportPostClick(r) }
          TextButton(onClick = onViewPost) { Text(tr("view_post")) }
        }
        if (r.kind in listOf("user", "scam", "thread")) {
          val onViewProfile = remember(r) { AdminReportProfileClick(r) }
          TextButton(onClick = onViewProfile, content = AdminLabels.getViewProfileLabel())
        }
        if (r.kind == "sticker_pack") {
          // The store holds the packs; the click takes no report.
          TextButton(onClick = AdminReportStickerStoreClick, content = AdminLabels.getStickerStoreLabel())
        }
        // Mark-scam needs both a scam report and Repo.can("users") returning true; without that
        // permission, a scam report still shows its other buttons.
        if (r.kind == "scam" && Repo.can("users")) {
          val onMarkScam = remember(scope, r, ctx) { AdminReportMarkScamClick(scope, r, ctx) }
          TextButton(onClick = onMarkScam, content = AdminLabels.getMarkScamLabel())
        }
        // This spacer pushes dismiss to the far end of the row, however many buttons come before
        // it.
        Spacer(Modifier.weight(1f))
        val onDismiss = remember(scope, r) { AdminReportDismissClick(scope, r) }
        TextButton(onClick = onDismiss) { Text(tr("dismiss")) }
      }
    }
  }
}
