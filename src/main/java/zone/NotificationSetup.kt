package zone

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.core.content.ContextCompat

@Composable
fun setupNotifications(
    uidNow: String?,
    ctx: Context,
    notifPerm: ManagedActivityResultLauncher<String, Boolean>
) {
            // salons de notification, puis enregistrement push, à chaque changement d'uid
            LaunchedEffect(uidNow) {
                // The effect restarts whenever uidNow changes; with no uid, no channels are
                // created and push is not registered.
                if (uidNow == null) return@LaunchedEffect
                ensureChannels(ctx)
                Push.register()
                // Android 13+ : demande la permission de notification si elle n'est pas accordée
                if (Build.VERSION.SDK_INT >= 33 &&
                    ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                    // POST_NOTIFICATIONS needs a runtime grant only from API 33; the result
                    // arrives through the launcher's callback.
                    notifPerm.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
}
