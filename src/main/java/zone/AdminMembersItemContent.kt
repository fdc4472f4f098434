/*
 * Draws one member row of a lazy list as a full-width outlined card. The card body comes from
 * AdminMembersCardContent, which gets the profile plus the shared coroutine scope, the context,
 * the owner flag and both mutable profile states.
 */
package zone

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedCard
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope

class AdminMembersItemContent(
    private val items: List<Any?>,
    private val scope: CoroutineScope,
    private val ctx: Context,
    private val isOwner: Boolean,
    private val managing: MutableState<Profile?>,
    private val staffEdit: MutableState<Profile?>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Every item must be a Profile, because any other element throws ClassCastException here.
        val p = items[i] as Profile
        OutlinedCard(
            modifier = Modifier.fillMaxWidth(),
            content = AdminMembersCardContent(p, this.scope, ctx, isOwner, managing, staffEdit),
        )
    }
}
