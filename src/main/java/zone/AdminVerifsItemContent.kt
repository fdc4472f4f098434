/*
 * Builds the body of one verification-request card: a header row with avatar, name and relative
 * creation time, an optional note, an optional payment-proof image, and two buttons that split the
 * width evenly. The caller provides the MutableState that receives the proof URL when the image is
 * tapped. The caller also provides the CoroutineScope and Context that the approve and reject
 * actions run with.
 */
package zone

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Card content for a single pending verification request.
@Composable
fun ColumnScope.AdminVerifsCardContent(req: VerifReq, state: MutableState<String?>, scope: CoroutineScope, context: Context) {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Avatar(req.name, req.avatar, 42.dp,
                       Modifier.clickable(onClick = VerifProfileClick(req)))
                Spacer(Modifier.width(12.dp))
                // Weight 1f gives this column the width left after the avatar and spacer, so long
                // names are cut with an ellipsis on one line.
                Column(modifier = Modifier.weight(1f)) {
                    // A blank or whitespace-only name falls back to a fixed label.
                    Text(if (req.name.isBlank()) "لاعب" else req.name, fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 1)
                    Text(timeAgo(req.createdAt), color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.labelSmall)
                }
            }
            // isNotBlank skips notes that hold only whitespace, and the proof check below works
            // the same way.
            if (req.note.isNotBlank()) Text(req.note, modifier = Modifier.padding(vertical = 8.dp), style = MaterialTheme.typography.bodyMedium)
            if (req.proof.isNotBlank()) {
                Spacer(Modifier.height(8.dp))
                Text(tr("payment_proof"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
                Spacer(Modifier.height(4.dp))
                // Proofs taller than 240dp are scaled down whole by Fit rather than cropped;
                // tapping writes the proof URL into the shared state.
                NetImage(url = req.proof, modifier = Modifier.fillMaxWidth().heightIn(max = 240.dp).clip(MaterialTheme.shapes.medium).clickable { state.value = req.proof }, contentScale = ContentScale.Fit)
            }
            Spacer(Modifier.height(10.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // The live request list drops this card once the request is approved or rejected.
                // Rejection gives no success toast; only a failure is reported.
                Button(onClick = { scope.launch { VerifApproveAction(req, context).invoke(this) } }, modifier = Modifier.weight(1f), content = AdminLabels.getApproveButtonContent())
                // The reject action is itself the click handler and gets the outer scope directly.
                OutlinedButton(onClick = VerifRejectAction(scope, req, context), modifier = Modifier.weight(1f), content = AdminLabels.getRejectButtonContent())
            }
        }
}
