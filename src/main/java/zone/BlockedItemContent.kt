/*
 * Shows one row of a blocked list: the entry at the index becomes a Profile in a PersonRow, with a
 * BlockedScreenButton as its trailing action.
 */
package zone

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope

class BlockedItemContent(
    private val items: List<Any?>,
    private val scope: CoroutineScope,
    private val ctx: Context,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // Any entry that is not a Profile throws ClassCastException here.
        val p = items[index] as Profile
        PersonRow(p) { BlockedScreenButton(scope, p, ctx) }
    }
}
