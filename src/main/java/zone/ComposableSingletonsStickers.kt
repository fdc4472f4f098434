package zone

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Composable lambdas used by the sticker screens. Only the static
 * (non-parameterized) composables are collected here; those capturing state
 * stay as regular lambdas.
 */
object ComposableSingletonsStickers {

    /** Title for the main Stickers screen. */
    val titleLambda: @Composable () -> Unit =
        @Composable { Text(tr("sticker_store")) }

    // 18.dp add-circle icon
    val addCircleIcon: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            Icons.Filled.AddCircle, null,
            Modifier.size(18.dp),
        )
    }

    // 18.dp plus icon — used in the top-bar create button
    val createButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Add, null, Modifier.size(18.dp))
        Spacer(Modifier.width(4.dp))
        Text(tr("sp_create"))
    }

    // Top-bar "Create" button — shown only when signed in
    val topBarCreateButton: @Composable RowScope.() -> Unit = {
        if (Repo.uid != null) {
            // Rendered only while Repo.uid is non-null. When it is null the lambda emits nothing,
            // so the row slot stays empty instead of showing a disabled button. The check runs
            // each time this lambda is composed, so it reflects Repo.uid at that moment. The
            // content reuses createButtonContent, so the 18.dp plus icon, 4.dp gap and "sp_create"
            // label stay identical wherever that lambda appears. Tapping navigates to
            // Route.CreateStickerPack with a null argument.
            TextButton(
                onClick = { Nav.go(Route.CreateStickerPack(null)) },
                content = createButtonContent,
            )
        }
    }

    // "Remove" button label
    val removeButtonContent: @Composable RowScope.() -> Unit = {
        Text(tr("sp_remove"))
    }

    // "Add" button label
    val addButtonContent: @Composable RowScope.() -> Unit = {
        Text(tr("sp_add"))
    }

    // "Edit" button label
    val editButtonContent: @Composable RowScope.() -> Unit = {
        Text(tr("edit"))
    }

    // "Delete" button label, drawn in the error color
    val deleteButtonContent: @Composable RowScope.() -> Unit = {
        Text(tr("delete"), color = MaterialTheme.colorScheme.error)
    }

    // "Report" button label
    val reportButtonContent: @Composable RowScope.() -> Unit = {
        Text(tr("report"))
    }

    // Credits label list item
    val creditsLabel: @Composable LazyItemScope.() -> Unit = {
        Text(
            tr("sticker_credits"),
            modifier = Modifier.padding(8.dp),
            color = MaterialTheme.colorScheme.outline,
            style = MaterialTheme.typography.labelSmall,
        )
    }

    // "Save" button label
    val saveButtonContent: @Composable RowScope.() -> Unit = {
        Text(tr("save"))
    }
}
