/*
 * Renders a Rating from a lazy list as a full-width card with rounded corners on the theme's
 * surfaceContainer color. The item looks up its Rating by index in the list it holds, then passes
 * it to RatingCardContent together with the scope, uid and context given at construction.
 */
package zone

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

class RatingCardItem(
    private val items: List<Rating>,
    private val coroutineScope: CoroutineScope,
    private val uid: String,
    private val context: Context,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must lie in 0 until items.size, or the lookup throws
        // IndexOutOfBoundsException.
        val rating = items[index]
        val shape = RoundedCornerShape(16.dp)
        Surface(
            modifier = Modifier
                .fillMaxWidth(),
            shape = shape,
            color = MaterialTheme.colorScheme.surfaceContainer
        ) {
            RatingCardContent(
                rating = rating,
                coroutineScope = coroutineScope,
                uid = uid,
                context = context
            )
        }
    }
}
