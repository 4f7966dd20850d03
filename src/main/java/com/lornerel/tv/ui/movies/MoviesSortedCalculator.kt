/*
 * Returns a new sorted copy of baseMovies for the sort mode read at call time; coroutineScope is
 * unused. Sorts are stable, so ties keep the input order.
 */
package com.lornerel.tv.ui.movies

import androidx.compose.runtime.State
import com.lornerel.data.model.MovieEntity
import kotlinx.coroutines.CoroutineScope

// Sorts the movie list according to the current sort mode.
class MoviesSortedCalculator(
    private val baseMovies: List<MovieEntity>,
    private val sortMode: State<MoviesSortOption>,
) : suspend (CoroutineScope) -> List<MovieEntity> {
    override suspend fun invoke(
        coroutineScope: CoroutineScope,
    ): List<MovieEntity> = when (sortMode.value) {
        MoviesSortOption.BY_NAME -> baseMovies.sortedBy { it.movie_name.lowercase() }
        // A missing rating falls back to rate, then to -1.0.
        MoviesSortOption.BY_RATING -> baseMovies.sortedByDescending { it.rating ?: it.rate ?: -1.0 }
        // Numeric ids sort by value, so "20" precedes "9"; non-numeric ids count as 0.
        MoviesSortOption.BY_DATE -> baseMovies.sortedByDescending { it.movie_id.toLongOrNull() ?: 0L }
        MoviesSortOption.BY_ORDER -> baseMovies.sortedBy { it.movie_order }
    }
}
