package zone

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/** صف محادثة قابل للنقر في قائمة إتمام الصفقة */
@Composable
internal fun LazyItemScope.TradeDoneItem(
    items: List<Thread>,
    index: Int,
    coroutineScope: CoroutineScope,
    post: Post,
    context: Context,
    onDismiss: () -> Unit,
) {
    // index must lie within items, or the list lookup throws.
    val thread = items[index]
    // Every input is a key, so the handler is rebuilt only when one of them changes, not on each
    // recomposition.
    val onClick = remember(coroutineScope, post, thread, context, onDismiss) {
        TradeDoneClick(coroutineScope, post, thread, context, onDismiss)
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Avatar(thread.otherName, thread.otherAvatar, 40.dp)
        Spacer(Modifier.width(10.dp))
        // A blank name falls back to a fixed label.
        Text(if (thread.otherName.isBlank()) "\u0644\u0627\u0639\u0628" else thread.otherName)
    }
}
