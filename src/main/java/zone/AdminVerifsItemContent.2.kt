/*
 * Renders one row of a lazy list of verification requests, wrapping the request at the given index
 * in a full-width outlined card.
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

class AdminVerifsItemContent(
    private val items: List<VerifReq>,
    private val previewState: MutableState<String?>,
    private val scope: CoroutineScope,
    private val ctx: Context,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val req = items[index]
        OutlinedCard(Modifier.fillMaxWidth()) {
            // The qualified reference picks the constructor's coroutine scope, because the
            // parameter named scope is the LazyItemScope and shadows it.
            AdminVerifsCardContent(req, previewState, this@AdminVerifsItemContent.scope, ctx)
        }
    }
}
