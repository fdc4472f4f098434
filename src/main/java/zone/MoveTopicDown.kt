package zone

import androidx.compose.runtime.MutableState

class MoveTopicDown(
    private val state: MutableState<AppConfig>,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        val list = topicsConfig(state).topics.toMutableList()
        // Requires index ≤ size − 2, else inserting past the shortened list throws.
        list.add(index + 1, list.removeAt(index))
        // Renumber every topic's order to match its new position.
        setTopics(state, list.mapIndexed { i, t -> t.copy(order = i) })
    }
}
