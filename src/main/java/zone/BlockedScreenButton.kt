/*
 * Draws an outlined unblock button for one blocked profile that calls toggleBlock and reports the
 * result by toast.
 */
package zone

import android.content.Context
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Unblock button shown for each blocked profile.
@Composable
internal fun BlockedScreenButton(scope: CoroutineScope, profile: Profile, context: Context) {
    // Remembered so the click lambda is rebuilt only when scope, profile or context changes.
    val onClick: () -> Unit = remember(scope, profile, context) {
        {
            // Runs the call in a coroutine on the given scope, so the click handler returns at
            // once.
            scope.launch {
                // Success shows the unblocked toast; any failure shows its error message instead.
                runCatching { Repo.toggleBlock(profile.uid) }
                    .onSuccess { toast(context, tr("unblocked_done")) }
                    .onFailure { toast(context, errMsg(it)) }
            }
        }
    }
    OutlinedButton(onClick = onClick) {
        Text(tr("unblock"))
    }
}
