/*
 * Flips the visible flag of the matching topic, then stores the new list.
 */
package zone

import androidx.compose.runtime.MutableState

class ToggleTopicVisibility(
    private val state: MutableState<AppConfig>,
    private val topic: Topic,
) : () -> Unit {
    override fun invoke() {
        val updated = topicsConfig(state).topics.map {
            // Matching is by id, so an older copy still finds the current entry.
            if (it.id == topic.id) it.copy(visible = !it.visible) else it
        }
        setTopics(state, updated)
    }
}
