/*
 * Holds everything the series browsing screen shows in one immutable value, and new states come
 * from the generated copy(). Every field has a default, so a bare instance is a valid empty, idle
 * state with no error.
 */
package com.lornerel.tv.ui.series

import com.lornerel.data.model.CategoryEntity
import com.lornerel.data.model.SeriesEntity

data class SeriesState(
    val categories: List<CategoryEntity> = emptyList(),
    val seriesList: List<SeriesEntity> = emptyList(),
    val selectedCategory: CategoryEntity? = null,
    val categoryCounts: Map<Int, Int> = emptyMap(),
    val favoriteSeriesIds: Set<String> = emptySet(),
    val showFavoritesOnly: Boolean = false,
    val gridColumns: Int = DEFAULT_SERIES_GRID_COLUMNS,
    val searchQuery: String = "",
    val searchResults: List<SeriesEntity> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null
)
