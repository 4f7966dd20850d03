/*
 * Relays each emission of the repository's favorite-status flow for one movie and profile into the
 * collector.
 */
package com.lornerel.tv.ui.movies

import com.lornerel.tv.profile.ViewerProfile
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun MoviesViewModel.isMovieFavoriteFlatMap(collector: FlowCollector<Any?>, profile: ViewerProfile, movieId: String) {
    // Profiles other than Kids use Me.
    val profileKey: String = if (profile == ViewerProfile.Kids) "Kids" else "Me"
    collector.emitAll(favoritesRepo.isFavoriteForProfileFlow(profileKey, "movie", movieId))
}
