/*
 * Calling it passes its topic and the editing state to setEditing.
 */
package zone

import androidx.compose.runtime.MutableState

class EditTopicAction(
    private val topic: Topic,
    private val editing: MutableState<Topic?>,
) : () -> Unit {
    override fun invoke() {
        setEditing(editing, topic)
    }
}
