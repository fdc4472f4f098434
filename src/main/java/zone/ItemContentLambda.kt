/*
 * Draws the report at a given list index inside a full-width outlined card for a lazy list.
 */
package zone

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedCard
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope

class ItemContentLambda(
    private val items: List<Report>,
    private val scope: CoroutineScope,
    private val ctx: Context,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // An index outside items throws IndexOutOfBoundsException, so callers must pass a valid
        // position.
        val report = items[index]
        OutlinedCard(modifier = Modifier.fillMaxWidth()) {
            // ReportCardContent returns a callable that is applied to the card's column scope.
            ReportCardContent(report, scope, ctx)(this)
        }
    }
}
