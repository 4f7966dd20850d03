/*
 * Emits a live map from each real category's local id to its series count, merging one repository
 * count flow per category with a positive id. The map goes into the enclosing collector through
 * emitAll, so a change in any single count emits a new full map.
 */
package com.lornerel.tv.ui.series

import com.lornerel.data.model.CategoryEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

private suspend fun FlowCollector<Any?>.emitCategoryCounts(
    viewModel: SeriesViewModel,
    list: List<CategoryEntity>,
) {
    val out =
        if (list.isEmpty()) {
            flowOf(emptyMap<Int, Int>())
        } else {
            // Ids of zero or below are dropped, so a list holding only the virtual Favorites (-1)
            // and Recently Viewed (-2) entries yields an empty map.
            val real = list.filter { it.id > 0 }
            if (real.isEmpty()) {
                flowOf(emptyMap<Int, Int>())
            } else {
                combine(
                    real.map { cat ->
                        viewModel.repo
                            .observeSeriesCountByCategory(cat.id)
                            .map { count -> cat.id to count }
                    },
                ) { pairs ->
                    pairs.toMap()
                }
            }
        }
    emitAll(out)
}
