/*
 * Calling it passes its topic and the deleting state to setDeleting.
 */
package zone

import androidx.compose.runtime.MutableState

class DeleteTopicAction(
    private val topic: Topic,
    private val deleting: MutableState<Topic?>,
) : () -> Unit {
    override fun invoke() {
        setDeleting(deleting, topic)
    }
}
