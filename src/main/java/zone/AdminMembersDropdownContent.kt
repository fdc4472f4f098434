/*
 * Builds an admin dropdown's items for one member profile: the manage item always shows, verify
 * and users items depend on Repo.can checks, and the staff item depends on isOwner. Each handler
 * gets the shared menu state plus the managing or staffEdit holder.
 */
package zone

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun ColumnScope.AdminMembersDropdownContent(
    m: Profile,
    scope: CoroutineScope,
    ctx: Context,
    isOwner: Boolean,
    menu: MutableState<Boolean>,
    managing: MutableState<Profile?>,
    staffEdit: MutableState<Profile?>
) {
    // The click lambda is remembered with m as its key, so it is rebuilt only when the profile
    // changes, not on every recomposition.
    DropdownMenuItem(
        text = manageText,
        onClick = remember(m) { onManageClick(m, menu, managing) },
        leadingIcon = manageIcon
    )
    // Items below are shown only when the current user holds the matching permission
    if (Repo.can("verify")) {
        // The handler's remember keys are scope, m and ctx because it captures all three, so a
        // change to any of them rebuilds it.
        DropdownMenuItem(
            text = { verifyLabel(m) },
            onClick = remember(scope, m, ctx) { onVerifyClick(scope, menu, m, ctx) },
            leadingIcon = verifyIcon
        )
    }
    if (Repo.can("users")) {
        DropdownMenuItem(
            text = usersText,
            onClick = remember(scope, m, ctx) { onUsersClick(scope, menu, m, ctx) },
            leadingIcon = usersIcon
        )
    }
    // Unlike the two checks above, this one is not a Repo.can permission check; it relies on the
    // isOwner flag passed in by the caller.
    if (isOwner) {
        DropdownMenuItem(
            text = staffText,
            onClick = remember(m) { onStaffEditClick(m, menu, staffEdit) },
            leadingIcon = staffIcon
        )
    }
}
