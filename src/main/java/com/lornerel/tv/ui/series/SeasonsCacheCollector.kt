/*
 * Caches each emitted season list in the view model, keyed by series id.
 */
package com.lornerel.tv.ui.series

import com.lornerel.data.model.SeriesEntity

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class SeasonsCacheCollector(
    private val viewModel: SeriesViewModel,
    private val series: SeriesEntity
) : FlowCollector<List<String>> {
    override suspend fun emit(seasons: List<String>) {
        // Atomically replaces only this series' entry.
        viewModel.seasonsCache.update { it + (series.id to seasons) }
    }
}
