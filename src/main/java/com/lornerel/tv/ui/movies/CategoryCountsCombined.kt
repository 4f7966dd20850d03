/*
 * Merges per-category (id, count) flows into a single id-to-count map that is re-emitted whenever
 * any source emits.
 */
package com.lornerel.tv.ui.movies

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll

class CategoryCountsCombined(val flowArray: Array<Flow<Pair<Int, Int>>>) :
    Flow<Map<Int, Int>> {
    override suspend fun collect(collector: FlowCollector<Map<Int, Int>>) {
        // combine emits nothing until every source has emitted once; if two sources share an id,
        // toMap keeps the later one's count.
        collector.emitAll(combine(*flowArray) { it.toMap() })
    }
}
