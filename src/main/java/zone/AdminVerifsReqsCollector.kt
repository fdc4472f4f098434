/*
 * Copies each list a flow emits into a produceState scope, so the latest list becomes the produced
 * state value.
 */
package zone

import androidx.compose.runtime.ProduceStateScope

import kotlinx.coroutines.flow.FlowCollector

internal class AdminVerifsReqsCollector(
    private val scope: ProduceStateScope<List<VerifReq>>,
) : FlowCollector<List<VerifReq>> {

    override suspend fun emit(value: List<VerifReq>) {
        scope.value = value
    }
}
