package zone

import androidx.compose.runtime.MutableState

class MoveTopicUp(
    private val state: MutableState<AppConfig>,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        val list = topicsConfig(state).topics.toMutableList()
        // Requires index ≥ 1, since index 0 inserts at -1 and throws; index 2 swaps with 1.
        list.add(index - 1, list.removeAt(index))
        // Renumber every topic's order to match its new position.
        setTopics(state, list.mapIndexed { i, t -> t.copy(order = i) })
    }
}
