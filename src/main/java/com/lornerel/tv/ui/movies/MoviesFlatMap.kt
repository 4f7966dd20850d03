/*
 * Looks up movies for a recently-viewed list through the repository and forwards that single list
 * to the collector.
 */
package com.lornerel.tv.ui.movies

import com.lornerel.data.model.MovieEntity
import com.lornerel.data.model.RecentlyViewedMovieEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

internal suspend fun MoviesViewModel.moviesFlatMap(collector: FlowCollector<List<MovieEntity>>, recentlyViewed: List<RecentlyViewedMovieEntity>) {
    // Wrapping in flow emits exactly one list.
    collector.emitAll(flow {
        emit(repo.getRecentlyViewedMovies(recentlyViewed))
    })
}
