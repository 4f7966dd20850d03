/*
 * Keeps only the movies whose category id belongs to one of the allowed categories.
 */
package com.lornerel.tv.ui.movies

import com.lornerel.data.model.CategoryEntity
import com.lornerel.data.model.MovieEntity

private fun filterMoviesByAllowedCategories(
    allMovies: List<MovieEntity>,
    allowed: List<CategoryEntity>,
): List<MovieEntity> {
    // The set gives a quick lookup per movie; an empty allowed list yields no movies.
    val allowedIds = allowed.map { it.id }.toSet()
    return allMovies.asSequence().filter { it.category_id in allowedIds }.toList()
}
