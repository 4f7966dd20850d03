/*
 * Holds an immutable snapshot of the movie screen: categories, movies, search results, favorites
 * filter, grid width and loading or error status. With all defaults it describes an empty, idle
 * screen with six columns.
 */
package com.lornerel.tv.ui.movies

import com.lornerel.data.model.CategoryEntity
import com.lornerel.data.model.MovieEntity

data class MoviesState(
    val categories: List<CategoryEntity> = emptyList(),
    val movies: List<MovieEntity> = emptyList(),
    val selectedCategory: CategoryEntity? = null,
    val categoryCounts: Map<Int, Int> = emptyMap(),
    val favoriteMovieIds: Set<String> = emptySet(),
    val showFavoritesOnly: Boolean = false,
    val gridColumns: Int = 6,
    val searchQuery: String = "",
    val searchResults: List<MovieEntity> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
)
