/*
 * Picks the series source for a (category id, profile id) pair and forwards it into the enclosing
 * collector with emitAll. A null category gives one empty list, Favorites reads the profile's
 * favorite series, and any other id reads that category's series. Recently Viewed follows the
 * profile's recent entries and looks each one up by series id.
 */
package com.lornerel.tv.ui.series

import com.lornerel.data.model.SeriesEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

private suspend fun FlowCollector<Any?>.emitSeriesForSelection(
    viewModel: SeriesViewModel,
    selection: Pair<Int?, String?>,
) {
    val (selectedCategoryId, profileId) = selection
    val flow =
        when {
            selectedCategoryId == null -> flowOf(emptyList<SeriesEntity>())
            selectedCategoryId == FAVORITES_SERIES_CATEGORY_ID ->
                viewModel.favoritesRepo.getFavoriteSeriesForProfile(profileId)
            selectedCategoryId == RECENTLY_VIEWED_SERIES_CATEGORY_ID ->
                viewModel.repo.getRecentlyViewedForProfile(profileId).flatMapLatest { recent ->
                    if (recent.isEmpty()) {
                        // An empty recent list short-circuits to one empty list instead of
                        // combining zero flows.
                        flowOf(emptyList<SeriesEntity>())
                    } else {
                        // Each lookup keeps the position of its recent entry, and ids with no
                        // matching series become null and are filtered out. The combined list
                        // re-emits whenever any single lookup changes.
                        combine(
                            recent.map { item ->
                                viewModel.repo.getSeriesByIds(listOf(item.seriesId))
                                    .map { it.firstOrNull() }
                            },
                        ) { seriesArray ->
                            seriesArray.filterNotNull()
                        }
                    }
                }
            else -> viewModel.repo.seriesByCategory(selectedCategoryId)
        }
    emitAll(flow)
}
