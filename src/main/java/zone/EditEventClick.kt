/*
 * Click handler that puts the event into the editing state, for admins only.
 */
package zone

import androidx.compose.runtime.MutableState

internal class EditEventClick(private val admin: Boolean, private val e: GameEvent, private val editing: MutableState<GameEvent?>) : () -> Unit {
    override fun invoke() { if (admin) editing.value = e }
}
