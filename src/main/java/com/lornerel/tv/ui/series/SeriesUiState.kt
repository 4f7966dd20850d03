package com.lornerel.tv.ui.series

import com.lornerel.data.model.CategoryEntity
import com.lornerel.data.model.SeriesEntity

/** What the Series screen shows: its categories, the selected one and that category's series. */
data class SeriesUiState(
    val categories: List<CategoryEntity> = emptyList(),
    val selectedCategoryId: Int? = null,
    val series: List<SeriesEntity> = emptyList(),
    val refreshing: Boolean = false
)

/** The series sort options are the browse sort modes. */
typealias SeriesSortOption = SortMode
