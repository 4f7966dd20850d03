/*
 * Caches each emitted episode list in the view model, keyed by series id.
 */
package com.lornerel.tv.ui.series

import com.lornerel.data.model.EpisodeEntity
import com.lornerel.data.model.SeriesEntity

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class EpisodesCacheCollector(
    private val viewModel: SeriesViewModel,
    private val series: SeriesEntity
) : FlowCollector<List<EpisodeEntity>> {
    override suspend fun emit(eps: List<EpisodeEntity>) {
        // Each emission atomically replaces only this series' entry and leaves other entries
        // intact.
        viewModel._episodesCache.update { it + (series.id to eps) }
    }
}
