/*
 * Feeds the repository's seasons for one series into the season cache, and load suspends while
 * collecting.
 */
package com.lornerel.tv.ui.series

import com.lornerel.data.model.SeriesEntity

internal class SeasonsLoader(
    private val viewModel: SeriesViewModel,
    private val series: SeriesEntity
) {
    suspend fun load() {
        viewModel.repo.seasonsForSeries(series.id)
            .collect(SeasonsCacheCollector(viewModel, series))
    }
}
