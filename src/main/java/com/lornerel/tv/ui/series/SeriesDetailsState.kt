/*
 * Immutable snapshot of the series detail screen: series, season labels, episodes, selected season
 * (default "1"), loading flag and error.
 */
package com.lornerel.tv.ui.series

import com.lornerel.data.model.EpisodeEntity
import com.lornerel.data.model.SeriesEntity

data class SeriesDetailsState(
    val series: SeriesEntity? = null,
    val seasons: List<String> = emptyList(),
    val episodes: List<EpisodeEntity> = emptyList(),
    val selectedSeason: String = "1",
    val isLoading: Boolean = false,
    val error: String? = null
)
