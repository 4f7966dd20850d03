package com.lornerel.tv.ui.series

import kotlinx.coroutines.flow.FlowCollector

// Junta os pares (categoria, contagem) num mapa e emite
class CategoryCountsCombiner : suspend FlowCollector<Map<Int, Int>>.(Array<Pair<Int, Int>>) -> Unit {
    override suspend fun invoke(
        collector: FlowCollector<Map<Int, Int>>,
        values: Array<Pair<Int, Int>>
    ) {
        // If two pairs share a category id, the later one wins.
        val map = values.toMap()
        collector.emit(map)
    }
}
