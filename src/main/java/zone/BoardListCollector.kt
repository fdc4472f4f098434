/*
 * Feeds each list a flow emits into a produceState scope, replacing the whole held value every
 * time.
 */
package zone

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

class BoardListCollector(private val scope: ProduceStateScope<List<Repo.HelpReq>>) :
    FlowCollector<List<Repo.HelpReq>> {
    override suspend fun emit(value: List<Repo.HelpReq>) {
        scope.value = value
    }
}
