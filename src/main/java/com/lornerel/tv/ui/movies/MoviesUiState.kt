package com.lornerel.tv.ui.movies

import com.lornerel.data.model.CategoryEntity
import com.lornerel.data.model.MovieEntity

/** What the Movies screen shows; refreshing is set while a selected category has no items yet. */
data class MoviesUiState(
    val categories: List<CategoryEntity> = emptyList(),
    val selectedCategoryId: Int? = null,
    val items: List<MovieEntity> = emptyList(),
    val refreshing: Boolean = false
)

/** Movie grid order; the saved name is read back with valueOf. */
enum class MoviesSortOption {
    BY_ORDER,
    BY_NAME,
    BY_RATING,
    BY_DATE
}
