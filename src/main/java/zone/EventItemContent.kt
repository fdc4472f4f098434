/*
 * Draws the event at index i of items as a 230 dp clickable card for a lazy list, tinted primary
 * once it has started, with clicks built by eventClick from admin, the event and the shared
 * editing state.
 */
package zone

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class EventItemContent(
    private val items: List<GameEvent>,
    private val now: Long,
    private val admin: Boolean,
    private val editing: MutableState<GameEvent?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val event = items[i]
        // Inclusive check: with now 500 and start 500 the event already counts as started.
        val started = now >= event.start
        val container = if (started) MaterialTheme.colorScheme.primaryContainer
        else MaterialTheme.colorScheme.surfaceContainer
        // The handler is rebuilt only when admin or the event changes.
        val onClick = remember(admin, event) { eventClick(admin, event, editing) }
        Surface(
            onClick = onClick,
            modifier = Modifier.width(230.dp),
            shape = MaterialTheme.shapes.large,
            color = container,
            content = { eventSurfaceContent(event, now, started) },
        )
    }
}
