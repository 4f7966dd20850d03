/*
 * Builds a flow of category id to channel count by combining one count flow per category with a
 * positive id, and drops categories that have no channels.
 */
package com.lornerel.tv.ui.livetv

import com.lornerel.data.model.CategoryEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

private suspend fun LiveTvViewModel.categoryCountsFlow(collector: FlowCollector<Any?>, value: Any?) {
    val categories = value as List<CategoryEntity>
    val flow = if (categories.isEmpty()) {
        flowOf(emptyMap())
    } else {
        val flows = categories
            .filter { it.id > 0 }
            .map { cat ->
                repo.observeChannelCountByCategory(cat.id)
                    .map { count -> cat.id to count }
            }
        // When every category has an id of zero or below, no count flows exist, so an empty map is
        // emitted instead.
        if (flows.isEmpty()) {
            flowOf(emptyMap())
        } else {
            // Whenever any single count changes, the whole map is emitted again; for example,
            // counts 3 and 0 for ids 5 and 7 give {5=3}.
            combine(flows) { pairs -> pairs.filter { it.second > 0 }.toMap() }
        }
    }
    collector.emitAll(flow)
}
