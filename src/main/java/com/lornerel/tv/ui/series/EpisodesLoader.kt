/*
 * Feeds the repository's episodes for one series into the episode cache, and load suspends while
 * collecting.
 */
package com.lornerel.tv.ui.series

import com.lornerel.data.model.SeriesEntity

internal class EpisodesLoader(
    private val viewModel: SeriesViewModel,
    private val series: SeriesEntity
) {
    suspend fun load() {
        viewModel.repo.episodesBySeries(series.id)
            .collect(EpisodesCacheCollector(viewModel, series))
    }
}
