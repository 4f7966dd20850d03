@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.lornerel.tv.ui.series

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.combineInternal

/**
 * Combina os fluxos de contagem por categoria num único mapa id -> contagem.
 */
class CategoryCountsCombinedFlow(
    private val flowArray: Array<Flow<Pair<Int, Int>>>
) : Flow<Map<Int, Int>> {
    /**
     * Nothing is emitted until every category flow has emitted once; after that, any new count
     * re-emits the whole map.
     */
    override suspend fun collect(collector: FlowCollector<Map<Int, Int>>) {
        collector.combineInternal(
            flowArray,
            PairArrayFactory(flowArray),
            CategoryCountsCombiner()
        )
    }
}
